package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Adds a new stage in front of the selected stage. */
class AddBeforeStageListener extends SelectionAdapter {
    final AggregationPanel panel;

    AddBeforeStageListener(AggregationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        PipelineStage stage = panel.getSelectedStage();
        // The menu item is disabled while no stage is selected.
        if (stage != null)
            panel.owner.addNewStageAt(stage.number, true);
    }
}
