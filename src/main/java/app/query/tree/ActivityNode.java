package app.query.tree;

import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.images.IconName;

/**
 * Section of a scope that holds the SQL connections: the user's own connections in the personal
 * scope, the folder's shared connections in a shared folder.
 */
public class ActivityNode extends ResourceFolderNode {

	public ActivityNode(QueryNode owner) {
		super(owner, SqlConnectionManager.getInstance());
	}

	@Override
	public String getName() {
		return (isPersonal() ? "My" : "Shared") + " SQL connections (" + countNonLocal() + ")";
	}

	@Override
	public IconName getIcon() {
		return IconName.OpenConnectionsTreeFolder;
	}

	@Override
	public boolean accepts(TreeNode section) {
		return section instanceof AsyncResultNode;
	}
}
