package app.utils.docsview;

/**
 * What the result views label each field with: its name, its dotted path from the document, or
 * its value.
 */
public enum LabelMode {
	/** The field's name, as in "name: value". */
	FIELD,
	/** The field's dotted path from the document, as in "address.city: value". */
	FIELD_PATH,
	/** The field's value alone. */
	VALUE
}
