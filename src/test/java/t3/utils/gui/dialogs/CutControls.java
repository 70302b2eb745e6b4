package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The shown controls under a window that do not lie whole within their parent's client area, so
 * that part of them is cut.
 */
public final class CutControls {

    private CutControls() {
    }

    /** Each cut control under the control, with its bounds and its parent's area. */
    public static List<String> under(Composite control) {
        List<String> cut = new ArrayList<>();
        Rectangle area = control.getClientArea();
        for (Control child : control.getChildren()) {
            if (child.getVisible()) {
                Rectangle bounds = child.getBounds();
                if (!area.union(bounds).equals(area)) {
                    cut.add(child + " " + bounds + " in " + area);
                }
                if (child instanceof Composite) {
                    cut.addAll(under((Composite) child));
                }
            }
        }
        return cut;
    }
}
