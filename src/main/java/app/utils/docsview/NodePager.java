package app.utils.docsview;

import app.utils.document.DocumentNode;

/**
 * The "more" row under a tree node whose children are shown a page at a time. It remembers the
 * last child shown.
 */
public class NodePager {

	/** Children shown under a node before the pager row. */
	static final int PAGE_SIZE = 100;

	private final DocumentNode owner;
	private DocumentNode lastShown;

	public NodePager(DocumentNode owner) {
		this.owner = owner;
	}

	public DocumentNode getOwner() {
		return owner;
	}

	public int pageSize() {
		return PAGE_SIZE;
	}

	public DocumentNode getLastShown() {
		return lastShown;
	}

	public void setLastShown(DocumentNode lastShown) {
		this.lastShown = lastShown;
	}
}
