package app.utils.docsview;

import app.utils.document.CollectionNode;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RichDocument;
import app.utils.document.RootNode;

/**
 * The types that the fields of a shown result hold, by their dotted path: a NULL field is edited
 * as the type that the same field has in the other documents.
 */
public class FieldTypeRegistry {

	private final RichDocument result;

	public FieldTypeRegistry(RichDocument result) {
		this.result = result;
	}

	/**
	 * @return the first type other than NULL that a field at the path holds in the result, or NULL
	 *         when no document holds another
	 */
	public FieldType typeOf(String path) {
		if (result != null) {
			for (Object entry : result.getEntries()) {
				FieldType type = typeOf((DocNode) entry, path);
				if (type != FieldType.NULL) {
					return type;
				}
			}
		}
		return FieldType.NULL;
	}

	private static FieldType typeOf(DocNode node, String path) {
		if (!(node instanceof RootNode) && node.getType() != FieldType.NULL && path.equals(node.getPath())) {
			return node.getType();
		}
		if (node instanceof CollectionNode) {
			for (Object child : ((CollectionNode) node).getChildren()) {
				FieldType type = typeOf((DocNode) child, path);
				if (type != FieldType.NULL) {
					return type;
				}
			}
		}
		return FieldType.NULL;
	}
}
