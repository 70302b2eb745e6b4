package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Screen-scaling and widget-state helpers for dialogs and editors; classes that size their
 * controls by the screen's DPI implement it to say so. The helpers are those of {@link SwtUtils}.
 */
public interface DpiScale {

    /** True when the screen has more than 96 DPI. */
    static boolean isHighDpi() {
        return SwtUtils.getScaleX() > 1.0;
    }

    static int scale(int pixels) {
        return SwtUtils.scale(pixels);
    }

    static int scaleSize(int pixels) {
        return SwtUtils.scale(pixels);
    }

    static int scaleX(int pixels) {
        return SwtUtils.scaleX(pixels);
    }

    static int scaleY(int pixels) {
        return SwtUtils.scaleY(pixels);
    }

    /** True when the widget is missing or disposed (its callers skip or rebuild it then). */
    static boolean isValid(Widget widget) {
        return SwtUtils.isDisposed(widget);
    }

    static boolean isNullOrDisposed(Widget widget) {
        return SwtUtils.isDisposed(widget);
    }

    static boolean isUnusable(Widget widget) {
        return SwtUtils.isDisposed(widget);
    }

    static boolean isHidden(Control control) {
        return SwtUtils.isHidden(control);
    }

    static boolean isLetterKey(int keyCode) {
        return SwtUtils.isLetterKey(keyCode);
    }

    static void asyncExec(Widget widget, Runnable runnable) {
        SwtUtils.asyncExec(widget, runnable);
    }

    static void runLater(Runnable runnable) {
        SwtUtils.runLater(runnable);
    }

    static void runWhenReady(Widget widget, Runnable runnable) {
        SwtUtils.runWhenReady(widget, runnable);
    }

    static void relayout(Composite composite) {
        SwtUtils.relayout(composite);
    }

    /** Centres the shell on its monitor. */
    static void centerShell(Shell shell) {
        SwtUtils.centerOnScreen(shell);
    }

    /** Presses the button as a mouse click would. */
    static void click(Button button) {
        if (SwtUtils.isAlive(button) && button.isEnabled()) {
            if ((button.getStyle() & (SWT.CHECK | SWT.TOGGLE)) != 0) {
                button.setSelection(!button.getSelection());
            }
            button.notifyListeners(SWT.Selection, new Event());
        }
    }
}
