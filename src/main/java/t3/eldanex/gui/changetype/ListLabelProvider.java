/*
 * Label provider that shows a DocNode by its name, and any other element as an empty string, in a
 * SectionTree list column.
 */
package t3.eldanex.gui.changetype;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocNode;

class ListLabelProvider extends ColumnLabelProvider {
	final SectionTree owner;

	ListLabelProvider(final SectionTree hostInstance) {
		this.owner = hostInstance;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof DocNode) {
			return ((DocNode) element).getName();
		} else {
			return "";
		}
	}
}
