package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the stage's tab with the documents that come out of the stage. */
class ShowOutputAction extends SelectionAdapter {
    final AggregationHost host;
    final PipelineStage stage;

    ShowOutputAction(AggregationHost host, PipelineStage stage) {
        this.host = host;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.showOutputFromStage(stage.number);
    }
}
