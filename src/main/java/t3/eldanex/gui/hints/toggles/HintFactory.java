package t3.eldanex.gui.hints.toggles;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Makes the updaters of hint toggles: each run shows on the widget whether hints are on, as the
 * supplier says at that moment.
 */
public final class HintFactory {

    private HintFactory() {
    }

    /**
     * An updater for the widget: a check tool item or button is ticked, the check items of a tool
     * bar are ticked, any other control is enabled, while hints are on.
     */
    public static Runnable create(Widget widget, Supplier<Boolean> enabled) {
        return () -> {
            if (widget == null || widget.isDisposed()) {
                return;
            }
            boolean on = Boolean.TRUE.equals(enabled.get());
            if (widget instanceof ToolItem) {
                ((ToolItem) widget).setSelection(on);
            } else if (widget instanceof Button) {
                ((Button) widget).setSelection(on);
            } else if (widget instanceof ToolBar) {
                for (ToolItem item : ((ToolBar) widget).getItems()) {
                    if ((item.getStyle() & SWT.CHECK) != 0) {
                        item.setSelection(on);
                    }
                }
            } else if (widget instanceof Control) {
                ((Control) widget).setEnabled(on);
            }
        };
    }

    public static Runnable createUpdater(Widget widget, Supplier<Boolean> enabled) {
        return create(widget, enabled);
    }

    public static Runnable createToggleUpdater(Widget widget, Supplier<Boolean> enabled) {
        return create(widget, enabled);
    }

    public static Runnable attach(Widget widget, Supplier<Boolean> enabled) {
        return create(widget, enabled);
    }
}
