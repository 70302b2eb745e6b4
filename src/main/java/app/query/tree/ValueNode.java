package app.query.tree;

import app.sharing.QuickShareRequest;

/**
 * Node of one received Quick Share request, listed below the Quick Share folder until it is
 * accepted or declined.
 */
public class ValueNode extends ResourceSection {

	public ValueNode(QuickShareRequest request, TreeNode parent) {
		super(request, null, parent);
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}
}
