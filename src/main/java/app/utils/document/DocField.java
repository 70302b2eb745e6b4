package app.utils.document;

/**
 * A field with a plain value (no children).
 */
public class DocField extends DocNode {

	public DocField(final String name, final FieldType type, final Object value) {
		super(name, type, value);
	}
}
