/*
 * Supplies a JFace tree viewer with document fields: the input must be an Object array of
 * top-level nodes, and each node is read as a DocNode for its children, parent and container flag.
 */
package t3.eldanex.gui.changetype;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocNode;

/**
 * The fields of the panel's document: the input is the array of top-level fields.
 */
class FieldContentProvider implements ITreeContentProvider {
	final FieldTreePanel owner;

	FieldContentProvider(FieldTreePanel host) {
		this.owner = host;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Throws ClassCastException unless the input is an Object array.
		return (Object[]) inputElement;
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
