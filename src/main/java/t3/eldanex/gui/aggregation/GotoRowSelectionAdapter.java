package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Class GotoRowSelectionAdapter.
 */
class GotoRowSelectionAdapter extends SelectionAdapter {

    /**
     * The row.
     */
    final PipelineStage row;

    /**
     * The owner.
     */
    final StageContextMenu owner;

    /**
     * Instantiates a new goto row selection adapter.
     *
     * @param owner the owner
     * @param row the row
     */
    GotoRowSelectionAdapter(StageContextMenu owner, PipelineStage row) {
        this.owner = owner;
        this.row = row;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (row != null) {
            // The host is reached through the menu's panel, and selectStage receives the row
            // index plus one.
            owner.panel.owner.selectStage(row.getIndex() + 1, true);
        }
    }
}
