package app.utils;

/**
 * A tab of the main tab folder that acts when it gets the focus (for instance by handing it on to
 * the control it shows).
 */
public interface TabEventHandler {

	/**
	 * Called when the tab gets the focus.
	 */
	void onFocus();
}
