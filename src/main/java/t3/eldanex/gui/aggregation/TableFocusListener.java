package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** Updates the toolbar buttons of the stages list when the list gets the focus. */
class TableFocusListener extends FocusAdapter {
    final AggregationPanel panel;

    TableFocusListener(AggregationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        panel.updateButtons();
    }
}
