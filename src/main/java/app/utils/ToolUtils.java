package app.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Helpers for tool bar items.
 */
public class ToolUtils {

    private static final int BLINKS = 3;
    private static final int BLINK_MILLIS = 250;

    private ToolUtils() {
    }

    /**
     * Draws attention to the item by blinking it a few times; it ends enabled as it was.
     */
    public static void highlight(ToolItem item) {
        if (item == null || item.isDisposed() || !item.getEnabled()) {
            return;
        }
        Display display = item.getDisplay();
        for (int i = 1; i <= 2 * BLINKS; i++) {
            boolean enabled = i % 2 == 0;
            display.timerExec(i * BLINK_MILLIS, () -> {
                if (!item.isDisposed()) {
                    item.setEnabled(enabled);
                }
            });
        }
    }
}
