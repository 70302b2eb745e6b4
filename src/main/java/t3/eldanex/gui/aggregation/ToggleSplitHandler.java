/*
 * On selection, calls setVerticalSplit on the owning tab with the negation of its horizontalSplit
 * flag, then lays the tab out again.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSplitHandler extends SelectionAdapter {
    final AggregationStageTab owner;

    ToggleSplitHandler(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setVerticalSplit(!owner.horizontalSplit);
        owner.layout(true, true);
    }
}
