package t3.utils.export.ui3;

/**
 * ConnectMenuListener and ConnectLinkListener call onSwitch; DisconnectLinkListener calls
 * onDisconnect.
 */
public interface TreeActions {
    void onSwitch();
    void onDisconnect();
}
