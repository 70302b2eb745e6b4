package app.utils.docsview;

import app.utils.document.DocNode;

/**
 * The "more" row under a tree node whose children are shown a page at a time. It remembers the
 * last child shown.
 */
public class NodePager {

	/** Children shown under a node before the pager row. */
	static final int PAGE_SIZE = 100;

	private final DocNode owner;
	private DocNode lastShown;

	public NodePager(DocNode owner) {
		this.owner = owner;
	}

	public DocNode getOwner() {
		return owner;
	}

	public int pageSize() {
		return PAGE_SIZE;
	}

	public DocNode getLastShown() {
		return lastShown;
	}

	public void setLastShown(DocNode lastShown) {
		this.lastShown = lastShown;
	}
}
