package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the stage's tab with the documents that go into the stage. */
class ShowInputAction extends SelectionAdapter {
    final AggregationHost host;
    final PipelineStage stage;

    ShowInputAction(AggregationHost host, PipelineStage stage) {
        this.host = host;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.showInputToStage(stage.number);
    }
}
