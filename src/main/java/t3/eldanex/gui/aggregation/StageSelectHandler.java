/*
 * On selection, selects the captured stage by its index through the context menu's panel owner,
 * passing true; a null stage entry makes the click do nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageSelectHandler extends SelectionAdapter {
    final PipelineStage stageEntry;
    final StageContextMenu owner;

    StageSelectHandler(StageContextMenu owner, PipelineStage stageEntry) {
        this.owner = owner;
        this.stageEntry = stageEntry;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stageEntry == null) return;
        owner.panel.owner.selectStage(stageEntry.getIndex(), true);
    }
}
