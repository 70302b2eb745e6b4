package t3.utils.gui.chart.style;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

/**
 * Shows one shared tooltip next to a chart node, until the mouse leaves it.
 */
public final class TooltipHelper {
    private static TooltipHelper instance;
    private final Tooltip tooltip = new Tooltip();
    private final EventHandler<MouseEvent> hideOnExit = e -> tooltip.hide();

    private TooltipHelper() {
    }

    public static synchronized TooltipHelper getInstance() {
        if (instance == null) {
            instance = new TooltipHelper();
        }
        return instance;
    }

    /** Shows the text at the screen position, and hides it when the mouse leaves the node. */
    public void show(Node node, String text, double x, double y) {
        tooltip.setText(text);
        tooltip.show(node, x, y);
        node.removeEventHandler(MouseEvent.MOUSE_EXITED, hideOnExit);
        node.addEventHandler(MouseEvent.MOUSE_EXITED, hideOnExit);
    }
}
