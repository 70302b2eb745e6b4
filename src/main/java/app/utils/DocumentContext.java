package app.utils;

import app.utils.document.DocNode;
import app.utils.document.FieldType;
import t3.utils.export.ExportFormat;
import t3.utils.format.DocumentFormatter;

/**
 * How documents are shown and edited: their values as text, the default value of each field type,
 * which field names are valid and which fields may be edited.
 */
public interface DocumentContext {

	/**
	 * The value a document node stands for (a Document for a document, a List for an array).
	 */
	Object visit(DocNode node);

	/** The value as JSON text in this context's format. */
	String format(Object value);

	String formatValue(Object value);

	/** The value as shown in result views (strings without quotes). */
	String toDisplayString(Object value);

	/**
	 * @param full whether long values (binary data, code) are shown in full rather than shortened
	 */
	String toDisplayString(Object value, boolean full);

	/** A formatter for the given JSON format. */
	DocumentFormatter forFormat(ExportFormat format);

	DocumentFormatter getFormatter();

	DocumentFormatter getJsonWriter();

	/** The value a new field of the given type starts with. */
	Object getDefaultValue(FieldType type);

	Object defaultValue(FieldType type);

	Object defaultValueOf(FieldType type);

	/** The field types that users can choose. */
	FieldType[] getFieldTypes();

	/** Whether the name can be given to a field of the given type. */
	boolean isValidField(String name, FieldType type);

	/** Whether the field at the path may be edited. */
	boolean isEditable(String path, FieldType type);
}
