package t3.utils.export.ui3;

/**
 * ApplyFilterListener and ConnectLinkListener call onSwitch; DisconnectLinkListener calls
 * onDisconnect.
 */
public interface TreeActions {
    void onSwitch();
    void onDisconnect();
}
