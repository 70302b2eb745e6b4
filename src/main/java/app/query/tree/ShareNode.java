package app.query.tree;

import app.utils.connman.ConnectionManager;
import t3.utils.gui.images.IconName;

/**
 * Section of a scope that holds the MongoDB connections: the user's own connections in the
 * personal scope, the folder's shared connections in a shared folder.
 */
public class ShareNode extends ResourceFolderNode {

	public ShareNode(QueryNode owner) {
		super(owner, ConnectionManager.getInstance());
	}

	@Override
	public String getName() {
		return (isPersonal() ? "My" : "Shared") + " connections (" + countNonLocal() + ")";
	}

	@Override
	public IconName getIcon() {
		return IconName.OpenConnectionsTreeFolder;
	}

	@Override
	public boolean accepts(TreeNode section) {
		return section instanceof ConnectionNode;
	}
}
