package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Adds a new stage right after the selected stage. */
class AddAfterStageListener extends SelectionAdapter {
    final AggregationPanel panel;

    AddAfterStageListener(AggregationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        PipelineStage stage = panel.getSelectedStage();
        // The menu item is disabled while no stage is selected.
        if (stage != null)
            panel.owner.addNewStageAt(stage.number + 1, true);
    }
}
