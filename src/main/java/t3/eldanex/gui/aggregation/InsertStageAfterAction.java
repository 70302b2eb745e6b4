/*
 * The position is read from the stage's number at click time, so it follows any renumbering; for
 * stage 3 the new stage is requested at position 4.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Adds a new stage right after the stage. */
class InsertStageAfterAction extends SelectionAdapter {
    final AggregationHost host;
    final PipelineStage stage;

    InsertStageAfterAction(AggregationHost host, PipelineStage stage) {
        this.host = host;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.addNewStageAt(stage.number + 1, true);
    }
}
