/*
 * Menu handler bound to one stage at construction; every selection asks the host to move that
 * stage down, whichever stage is selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Moves the stage one place down in the pipeline. */
class MoveStageDownAction extends SelectionAdapter {
    final AggregationHost host;
    final PipelineStage stage;

    MoveStageDownAction(AggregationHost host, PipelineStage stage) {
        this.host = host;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.moveStageDown(stage);
    }
}
