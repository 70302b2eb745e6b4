package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageHandler extends SelectionAdapter {
    final AggregationBuilder builder;
    final PipelineStage stageEntry;

    ShowStageHandler(AggregationBuilder builder, PipelineStage stageEntry) {
        this.builder = builder;
        this.stageEntry = stageEntry;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selects the stage by its stageNumber.
        builder.selectStage(
                stageEntry.stageNumber,
                true
        );
    }
}
