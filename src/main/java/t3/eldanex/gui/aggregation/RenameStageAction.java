package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Rename stage" button of a stage editor: shows the rename box. */
class RenameStageAction extends SelectionAdapter {
    final StageEditor owner;

    RenameStageAction(StageEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.showRenameControls();
    }
}
