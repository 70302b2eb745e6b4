package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

/**
 * Widget helpers of the index and tab panels; they are those of {@link SwtUtils}.
 */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    public static boolean isNullOrDisposed(Widget widget) {
        return SwtUtils.isDisposed(widget);
    }

    public static Label addHelpIcon(Composite parent, String text) {
        return SwtUtils.addHelpIcon(parent, text);
    }

    public static Label addHelpIcon(Composite parent, String text, int width) {
        return SwtUtils.addHelpText(parent, text, width);
    }

    public static Label addInfoIcon(Composite parent, String text) {
        return SwtUtils.addInfoIcon(parent, text);
    }

    public static int scaleHeight(int pixels) {
        return SwtUtils.scaleY(pixels);
    }

    /** A height in pixels at 96 DPI, scaled to the screen. */
    public static int scaleByDpi(int pixels) {
        return SwtUtils.scaleY(pixels);
    }
}
