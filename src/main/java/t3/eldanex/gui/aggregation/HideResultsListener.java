/*
 * Toolbar handler for the stage tab that calls collapseResults on its owner each time it is
 * selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Hides the stage's input and output. */
class HideResultsListener extends SelectionAdapter {
    final AggregationStageTab owner;

    HideResultsListener(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.collapseResults();
    }
}
