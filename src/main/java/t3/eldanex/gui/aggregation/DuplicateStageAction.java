/*
 * Menu handler bound to one stage at construction; every selection passes that same stage to
 * host.duplicateStage, whichever stage is selected then.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Adds a copy of the stage right after it. */
class DuplicateStageAction extends SelectionAdapter {
    final AggregationHost host;
    final PipelineStage stage;

    DuplicateStageAction(AggregationHost host, PipelineStage stage) {
        this.host = host;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.duplicateStage(stage);
    }
}
