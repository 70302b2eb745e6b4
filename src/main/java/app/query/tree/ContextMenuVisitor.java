/*
 * Each node type adds its own context-menu entries to the menu it was built with, through the
 * panel's helpers. Roots and shared folders get section entries, a separator and Add query; shared
 * folders also get Manage access, and Rename folder for admins only. The four type sections get
 * section entries alone. MongoDB connections, SQL connections and saved queries go through
 * addQuickShare, while invitation nodes get invite or decline items.
 */
package app.query.tree;

import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.MenuUtils;
import app.sharing.ResourceNode;

/**
 * Fills the context menu of the team sharing tree for the node that was clicked: expand and
 * collapse entries for folders and sections, new queries, access and renaming for shared folders,
 * Quick Share for resources and the invitation actions.
 */
class ContextMenuVisitor implements ResourceVisitor {

	final TeamSharingPanel panel;
	final Menu menu;

	ContextMenuVisitor(TeamSharingPanel panel, Menu menu) {
		this.panel = panel;
		this.menu = menu;
	}

	@Override
	public void visit(RootNode root) {
		panel.buildSectionMenu(root, menu);
		MenuUtils.addSeparator(menu);
		panel.addMenuItem(menu, "Add &query", e -> panel.addBookmarkItem(root));
	}

	@Override
	public void visit(FolderNode folder) {
		panel.buildSectionMenu(folder, menu);
		MenuUtils.addSeparator(menu);
		// In a folder the user may not edit, Add query still appears but is disabled, unlike
		// Rename folder, which non-admins never see.
		panel.addMenuItem(menu, "Add &query", e -> panel.addBookmarkItem(folder)).setEnabled(folder.canEdit());
		panel.addMenuItem(menu, "&Manage access", e -> panel.openDetails(folder));
		if (folder.isAdmin()) {
			panel.addMenuItem(menu, "&Rename folder", e -> panel.renameFolder(folder));
		}
	}

	@Override
	public void visit(ShareNode section) {
		panel.buildSectionMenu(section, menu);
	}

	@Override
	public void visit(ActivityNode section) {
		panel.buildSectionMenu(section, menu);
	}

	@Override
	public void visit(TaskFolderNode section) {
		panel.buildSectionMenu(section, menu);
	}

	@Override
	public void visit(QueriesSection section) {
		panel.buildSectionMenu(section, menu);
	}

	@Override
	public void visit(ConnectionNode connection) {
		addQuickShare(connection, "connection");
	}

	@Override
	public void visit(AsyncResultNode connection) {
		addQuickShare(connection, "SQL connection");
	}

	@Override
	public void visitSavedQuery(SavedQueryNode query) {
		addQuickShare(query, "query");
	}

	@Override
	public void visit(ValueNode request) {
		panel.addInviteItems(menu, request);
	}

	@Override
	public void visit(QuickShareFolderNode folder) {
		panel.addDeclineAllItem(menu);
	}

	@Override
	public void visit(DataTreeEditor folder) {
		panel.addAllInviteItems(menu);
	}

	@Override
	public void visitResource(ResourceSection resource) {
		// Only quick-shared resources get invite items; for any other resource the menu is left as
		// it is.
		if (resource.isQuickShare()) {
			panel.addInviteItems(menu, resource);
		}
	}

	/** Folders expand and collapse; other resources with content can be quick-shared. */
	private void addQuickShare(ResourceSection node, String type) {
		if (node.isFolder()) {
			panel.buildSectionMenu(node, menu);
			return;
		}
		// A node with no resource, or whose resource has no choice, gets no Quick Share item, so
		// its menu stays empty.
		ResourceNode content = node.getResource() == null ? null : node.getResource().getResourceChoice();
		if (content != null) {
			panel.addMenuItem(menu, "&Quick Share " + type, e -> panel.quickShare(content, type));
		}
	}
}
