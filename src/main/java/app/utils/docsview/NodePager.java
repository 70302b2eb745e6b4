package app.utils.docsview;

import app.utils.document.DocNode;
import t3.utils.preferences.AppPreferences;

/**
 * The "more" row under a tree node whose children are shown a page at a time. It remembers the
 * last child shown.
 */
public class NodePager {

	private final DocNode owner;
	private DocNode lastShown;

	public NodePager(DocNode owner) {
		this.owner = owner;
	}

	public DocNode getOwner() {
		return owner;
	}

	/** The children shown at first: the preferences' number of child nodes, all of them for -1. */
	public int pageSize() {
		int count = AppPreferences.getInstance().getChildNodesCount();
		return count == -1 ? Integer.MAX_VALUE : count;
	}

	public DocNode getLastShown() {
		return lastShown;
	}

	public void setLastShown(DocNode lastShown) {
		this.lastShown = lastShown;
	}
}
