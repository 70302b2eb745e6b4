package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The "Save" button of a stage editor's rename box: keeps the name and shows the label again. */
class CommitRenameAction extends SelectionAdapter {
    final StageEditor owner;

    CommitRenameAction(StageEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.commitRename();
        owner.showStageLabel();
    }
}
