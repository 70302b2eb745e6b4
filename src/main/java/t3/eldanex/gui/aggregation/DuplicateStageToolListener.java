/*
 * Toolbar handler that looks up the panel's selected stage at click time and passes it to
 * panel.owner.duplicateStage; with no selection, nothing happens.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Adds a copy of the selected stage after it. */
class DuplicateStageToolListener extends SelectionAdapter {
    final AggregationPanel panel;

    DuplicateStageToolListener(AggregationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        PipelineStage stage = panel.getSelectedStage();
        if (stage != null)
            panel.owner.duplicateStage(stage);
    }
}
