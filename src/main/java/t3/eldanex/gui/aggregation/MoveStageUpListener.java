/*
 * Toolbar handler that moves the panel's currently selected stage one place up through
 * panel.owner; the selection is read anew on each click.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveStageUpListener extends SelectionAdapter {
    final AggregationPanel panel;

    MoveStageUpListener(AggregationPanel owner) {
        this.panel = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        PipelineStage stageEntry = panel.getSelectedStage();

        // Does nothing when no stage is selected.
        if (stageEntry != null)
            panel.owner.moveStageUp(stageEntry);
    }
}
