package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Adds a new stage at the end of the pipeline. */
class AddStageAction extends SelectionAdapter {
    final AggregationHost host;

    AddStageAction(AggregationHost host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.addNewStage(true);
    }
}
