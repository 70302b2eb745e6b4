/*
 * Turns the activation of a sharing tree node into an action, with each node type calling its own
 * visit overload. Container nodes only toggle expansion through the controller, while connection,
 * task and saved query leaves open or run their item. Placeholder, value and resource sections
 * load more entries or show share details. Feature checks gate tasks, saved queries and team
 * sharing, and a failed check returns without doing anything. Content loaded asynchronously
 * finishes off the UI thread, so UI work is posted back through SwtUtils.
 */
package app.query.tree;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmarks.OpenBookmarkDialog;
import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.analytics.Analytics;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import t3.utils.bookmark.QueryOpenMethod;
import t3.utils.bookmark.TabType;
import t3.utils.widgets.SwtUtils;

/**
 * Double-dispatch visitor for tree activation. Each tree node subclass calls the matching
 * {@code visit} overload so the controller can execute editor- or dialog-specific flows without
 * polluting the model layer with UI concerns.
 */
class ResourceActionVisitor implements ResourceVisitor {
	final QueryTreePanel controller;

	/**
	 * Bind the visitor to the controller that knows how to open editors.
	 */
	ResourceActionVisitor(QueryTreePanel controller) {
		this.controller = controller;
	}

	@Override
	public void visit(RootNode x) {
		controller.toggleExpanded(x);
	}

    @Override
    public void visit(FolderNode q) {
		controller.toggleExpanded(q);
	}
    
    @Override
    public void visit(ShareNode q) {
		controller.toggleExpanded(q);
	}
    
    @Override
    public void visit(ActivityNode q) {
    	controller.toggleExpanded(q);
	}    

	@Override
	public void visit(TaskFolderNode groupNode) {
		controller.toggleExpanded(groupNode);
	}

    @Override
    public void visit(QueriesSection personalNode) {
		controller.toggleExpanded(personalNode);
	}

    @Override
    public void visit(ConnectionNode r) {
		// A connection node can be a folder, in which case activation only toggles it, just like
		// the pure container nodes above.
		if (r.isFolder()) {
			controller.toggleExpanded(r);
		}
		else {
			// The connection arrives asynchronously; a null result opens nothing and logs no
			// analytics event, and opening is posted to the UI thread because the callback may run
			// on a background thread.
			r.loadConnectionAsync().thenAccept((Connection2 connection) -> {
				if (connection == null) {
					return;
				}
				Analytics.INSTANCE.logOpenedConnectionFromMyConnectionResources();
				SwtUtils.runOnUi(() -> controller.getDataStore().openConnection(connection, true,
						ConnectionAction.MY_RESOURCES));
			});
		}
	}

    @Override
    public void visit(AsyncResultNode w) {
		if (w.isFolder()) {
			controller.toggleExpanded(w);
		}
	}

	@Override
    public void visit(TaskNode item) {
		if (item.isFolder()) {
			controller.toggleExpanded(item);
		}
		else {
			if (!AppInfo.checkFeature(controller.getShell(), Feature.TASKS)) {
				return;
			}

			// The task runs only when canRun allows it for the controller's shell, and runTask is
			// called with false.
			if (item.getTaskItem().canRun(controller.getShell())) {
				item.getTaskItem().runTask(false);
			}
		}
	}

	/**
     * Opens the saved query in the bookmark dialog unless the node is a folder.
     */

    @Override
    public void visitSavedQuery(SavedQueryNode resourceNode) {
		if (resourceNode.isFolder()) {
			controller.toggleExpanded(resourceNode);
		}
		else {
			// The feature check happens before any content load, so a denied feature never starts
			// the background fetch.
			if (!AppInfo.checkFeature(AppWindow.getInstance().getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
				return;
			}

			// The dialog opens on the tree's UI thread once loading completes, and its return
			// value is turned into a TabType ordinal for the analytics event.
			resourceNode.loadContent().thenAccept(bookmark -> {
		        SwtUtils.runOnTree(controller.tree, (Runnable) () -> {
					if (bookmark == null) {
						return;
					}

					int result = new OpenBookmarkDialog(AppWindow.getInstance().getShell(), bookmark).open();
					Analytics.INSTANCE.logBookmarkApplied(TabType.fromOrdinal(result),
							QueryOpenMethod.MY_QUERIES_DOUBLE_CLICK);

		        });
			});
		}     
	}
    
    @Override
    public void visit(PlaceholderSection n2tNode) {
		if (!AppInfo.checkFeature(controller.getShell(), Feature.TEAM_SHARING)) {
			return;
		}

		// Loading more entries changes the node's children, so the viewer is refreshed to show
		// them.
		n2tNode.loadMore();
		controller.viewer.refresh();
	}

	@Override
	public void visit(ValueNode c) {
		if (!AppInfo.checkFeature(controller.getShell(), Feature.TEAM_SHARING)) {
			return;
		}

		c.showShareDetails();
	}

    @Override
    public void visit(QuickShareFolderNode wdb) {
		controller.toggleExpanded(wdb);
	}
    
    @Override
    public void visit(DataTreeEditor s) {
		controller.toggleExpanded(s);
	}
	
	@Override
    public void visitResource(ResourceSection section) {
		if (!AppInfo.checkFeature(controller.getShell(), Feature.TEAM_SHARING)) {
			return;
		}

		section.showShareDetails();
	}


}
