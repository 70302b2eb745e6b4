/*
 * Label provider for the single FieldTreePanel column: a DocNode shows its name, and any other
 * element shows an empty string.
 */
package t3.eldanex.gui.changetype;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocNode;

class TreeLabelProvider extends ColumnLabelProvider {
	final FieldTreePanel owner;

	TreeLabelProvider(FieldTreePanel host) {
		this.owner = host;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof DocNode) {
			DocNode node = (DocNode) element;
			return node.getName();
		} else {
			return "";
		}
	}
}
