/*
 * Toolbar handler that reads the panel's selected stage at click time; only when one is selected
 * is the user asked to confirm, and it is removed through panel.owner.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Deletes the selected stage once the user confirms. */
class DeleteStageToolListener extends SelectionAdapter {
    final AggregationPanel panel;

    DeleteStageToolListener(AggregationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        PipelineStage stage = panel.getSelectedStage();
        if (stage != null && panel.owner.confirmRemove())
            panel.owner.removeStage(stage);
    }
}
