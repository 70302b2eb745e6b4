/*
 * Asks the owning stage tab to expand its results area again whenever the widget it listens to is
 * selected; the event itself is ignored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the stage's input and output again. */
class ShowResultsListener extends SelectionAdapter {
    final AggregationStageTab owner;

    ShowResultsListener(AggregationStageTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.expandResults();
    }
}
