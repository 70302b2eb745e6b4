package app.utils.docsview;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

import app.utils.document.DocNode;
import t3.utils.preferences.AppPreferences;

/**
 * The "more" row under a tree node whose children are shown a page at a time. It remembers the
 * last child shown.
 */
public class NodePager {

	private final DocNode owner;
	private DocNode lastShown;
	/** The pages of children shown: one more each time the row is opened. */
	private int pages = 1;

	public NodePager(DocNode owner) {
		this.owner = owner;
	}

	public DocNode getOwner() {
		return owner;
	}

	/** The children shown: the preferences' number of child nodes a page, all of them for -1. */
	public int pageSize() {
		int count = AppPreferences.getInstance().getChildNodesCount();
		return count == -1 ? Integer.MAX_VALUE : count * pages;
	}

	/** Shows the next page of children. */
	public void nextPage() {
		pages++;
	}

	/** The row's text. */
	@Override
	public String toString() {
		return "Double-click to view more";
	}

	/** Double-click or Enter on a viewer's "more" row shows the next page of its node's children. */
	public static void openOnDoubleClick(StructuredViewer viewer) {
		viewer.addDoubleClickListener(e -> {
			if (((IStructuredSelection) e.getSelection()).getFirstElement() instanceof NodePager pager) {
				pager.nextPage();
				viewer.refresh(pager.getOwner());
			}
		});
	}

	public DocNode getLastShown() {
		return lastShown;
	}

	public void setLastShown(DocNode lastShown) {
		this.lastShown = lastShown;
	}
}
