package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** "Delete This Stage" of a stage editor's menu: removes the stage once the user confirms. */
class DeleteStageAction extends SelectionAdapter {
    final AggregationHost host;
    final PipelineStage stage;

    DeleteStageAction(AggregationHost host, PipelineStage stage) {
        this.host = host;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (host.confirmRemove())
            host.removeStage(stage);
    }
}
