/*
 * Double-clicking the widget it listens on calls collapseResults on the owning
 * AggregationStageTab; no other mouse event is handled.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Collapses the results section on double-click.
 */
class DoubleClickHandler extends MouseAdapter {
    final AggregationStageTab owner;

    DoubleClickHandler(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.collapseResults();
    }
}
