package app.utils;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Helpers for redrawing parts of the screen.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Lays a composite out again and redraws the control; a disposed or missing control is left
     * alone.
     */
    public static void refresh(Control control) {
        if (control == null || control.isDisposed()) {
            return;
        }
        if (control instanceof Composite) {
            ((Composite) control).layout(true, true);
        }
        control.redraw();
    }
}
