package app.utils.docsview;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocNode;

/**
 * Feeds a tree of fields whose input is the list of top-level fields (which may still grow while
 * a scan runs); below them every element is a DocNode.
 */
public class DocsTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return ((List<?>) inputElement).toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return ((DocNode) parentElement).getChildren().toArray();
	}

	@Override
	public Object getParent(Object element) {
		return ((DocNode) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((DocNode) element).isContainer();
	}
}
