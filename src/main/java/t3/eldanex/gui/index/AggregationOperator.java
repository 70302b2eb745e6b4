package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards the selection to the owner's view-details action.
 */
class AggregationOperator extends SelectionAdapter {
    final IndexManagerTab owner;

    AggregationOperator(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.onViewDetails();
    }
}
