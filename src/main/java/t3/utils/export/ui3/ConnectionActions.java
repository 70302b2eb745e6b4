/*
 * Callbacks for switching to another connection or disconnecting the current one.
 */
package t3.utils.export.ui3;

public interface ConnectionActions {
    void onSwitch();
    void onDisconnect();
}
