/*
 * Finishes an index copy job when the task completes. On error it shows a dialog and marks the
 * index tab's status as failed. Otherwise it finds the target collection in the connection tree,
 * refreshes it, and reports success in the tab. The tab is touched only while it is not disposed
 * and the index list is non-empty, and the status text switches between singular and plural by
 * list size.
 */
package app.eldanex.gui;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.index.IndexStatus;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.TabTarget;
import t3.utils.tasks2.Task;
import t3.utils.widgets.SwtUtils;

class CopyIndexTask extends Task {
	
	final AppWindow owner;

	final IndexManagerTab callback;
	final List indexes;
	final TabTarget target;

	CopyIndexTask(AppWindow owner, IndexManagerTab callback, List indexes, TabTarget target) {
		this.owner = owner;
		this.callback = callback;
		this.indexes = indexes;
		this.target = target;
	}

	public void run() {
    // The error path returns early, so a failed copy never refreshes the tree or reports success.
    if (hasError()) {
      DialogUtils.showError(owner.getShell(), "Process failed.", error);
      if (SwtUtils.isNotDisposed(callback)) {
        if (CollectionUtils.isNotEmpty(indexes)) {
          callback.refreshIndexes(null);
          callback.getStatusBar().showStatus(
              indexes.size() > 1 ? "Copying indexes failed" : "Copy index failed",
              IndexStatus.FAILED);
        }
      }
      return;
    }

		final ConnectionTree controller = owner.getConnectionTree();
		final ConnectionNode connection = controller.findConnection(target.getConnectionId());
		// Each lookup step stops quietly when its node is gone. A missing connection also returns
		// before the success message below, while a missing database or collection only skips the
		// tree refresh.
		if (connection == null) return;
		final DatabaseNode database = connection.findDatabase(target.getDatabaseName());
		if (database != null) {
			final CollectionNode collection = database.findCollection(target.getCollectionName());
			if (collection != null) {
				controller.refreshCollection(collection);
			}
		}

		// If Index tab is still available, notify user
    if (SwtUtils.isNotDisposed(callback)) {
      if (CollectionUtils.isNotEmpty(indexes)) {
        callback.refreshIndexes(null);
        callback.getStatusBar().showStatus(
            indexes.size() > 1 ? "Copied indexes successfully" : "Copied index successfully",
            IndexStatus.SUCCESS);
      }
    }
	}
}
