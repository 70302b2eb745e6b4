package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/** Passes the keys pressed in the stages list to the panel's shortcuts. */
class TableKeyListener extends KeyAdapter {
    final AggregationPanel panel;

    TableKeyListener(AggregationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        panel.onKeyPressed(e);
    }
}
