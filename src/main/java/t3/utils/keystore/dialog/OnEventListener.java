/*
 * Callback with no arguments or result, invoked through onEvent.
 */
package t3.utils.keystore.dialog;

public interface OnEventListener {
    void onEvent();
}
