package app.utils.gui;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Something that shows a hover over a control. Hovering the control shows it; entering or
 * pressing the widget dismisses it (see HoverHandler).
 */
abstract class HoverTarget {
    final Control control;
    final Widget widget;

    HoverTarget(Control control, Widget widget) {
        this.control = control;
        this.widget = widget;
    }

    /** Shows the hover for the mouse position given, in the control's coordinates. */
    abstract void show(int x, int y);

    abstract void dismiss();
}
