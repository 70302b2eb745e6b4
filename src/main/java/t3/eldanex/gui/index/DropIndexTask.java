package t3.eldanex.gui.index;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.tasks2.Task;

/**
 * Runs when the drop of the selected index has ended: shows the error of a failed drop, and
 * lists the indexes again.
 */
class DropIndexTask extends Task {

    final IndexManagerTab owner;

    DropIndexTask(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.isDisposed()) {
            return;
        }
        if (hasError()) {
            DialogUtils.showError(owner.getShell(), "Drop index error", this.error);
        } else {
            owner.statusBar.showStatus("Index dropped successfully", IndexStatus.SUCCESS);
            owner.selectedIndex = null;
        }
        owner.refreshIndexes(null);
    }
}
