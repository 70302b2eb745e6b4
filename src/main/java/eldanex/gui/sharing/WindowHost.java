/*
 * Composite that records the JFace Window it belongs to and the popup that created it;
 * popOutOperations uses getWindow to close that window.
 */
package eldanex.gui.sharing;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class WindowHost extends Composite {

    private final Window window;
    final ResourcePopupWindow host;

    public WindowHost(ResourcePopupWindow host, Composite parent, int style, Window window) {
        super(parent, style);
        this.host = host;
        this.window = window;
    }

    public Window getWindow() {
        return window;
    }

}
