package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.document.DocNode;
import app.utils.document.FieldType;

/**
 * Labels the nodes of a document in a viewer: the field name, and the icon of the field's type.
 * Subclasses label their own elements and hand the others on to this one.
 */
public class DocumentLabelProvider extends ColumnLabelProvider {

	/**
	 * The icon of the field type; null for no type.
	 */
	public static Image getTypeImage(FieldType type) {
		return TreeTypeIcons.getInstance().iconFor(type).orElse(null);
	}

	/**
	 * The icon of the field type, for subclasses.
	 */
	protected Image imageFor(FieldType type) {
		return getTypeImage(type);
	}

	@Override
	public String getText(Object element) {
		if (element instanceof DocNode) {
			return ((DocNode) element).getName();
		}
		return element == null ? "" : element.toString();
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof DocNode) {
			return imageFor(((DocNode) element).getType());
		}
		return null;
	}
}
