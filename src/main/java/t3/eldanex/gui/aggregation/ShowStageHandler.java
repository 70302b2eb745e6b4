/*
 * On selection, asks the host to select the captured stage by its number field, as read when the
 * click happens, passing true as second argument.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageHandler extends SelectionAdapter {
    final AggregationHost builder;
    final PipelineStage stageEntry;

    ShowStageHandler(AggregationHost builder, PipelineStage stageEntry) {
        this.builder = builder;
        this.stageEntry = stageEntry;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selects the stage by its number.
        builder.selectStage(
                stageEntry.number,
                true
        );
    }
}
