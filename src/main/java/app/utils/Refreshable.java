package app.utils;

import org.eclipse.swt.widgets.Control;

/**
 * A view that can reload what it shows (the toolbar's refresh, F5).
 */
public interface Refreshable {

	/**
	 * Reloads the view. By default a view that is a control is laid out and repainted; views that
	 * load data override this and call it after reloading.
	 */
	default void refresh() {
		if (this instanceof Control && !((Control) this).isDisposed()) {
			Control control = (Control) this;
			if (control instanceof org.eclipse.swt.widgets.Composite) {
				((org.eclipse.swt.widgets.Composite) control).layout(true, true);
			}
			control.redraw();
		}
	}
}
