package app.utils.sqlexport.schema;

import app.utils.document.ArrayField;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * A named field of a collection's schema, with its type and its parent field (null at the root).
 */
public class SchemaField {
	private final SchemaField parent;
	private final String name;
	private final SchemaType type;
	/** True for the element types of an array, which are named after their type. */
	private final boolean arrayItem;

	public SchemaField(SchemaField parent, String name, SchemaType type) {
		this(parent, name, type, false);
	}

	public SchemaField(SchemaField parent, String name, SchemaType type, boolean arrayItem) {
		this.parent = parent;
		this.name = name;
		this.type = type;
		this.arrayItem = arrayItem;
	}

	public String getName() {
		return name;
	}

	public SchemaType getType() {
		return type;
	}

	/**
	 * The dotted path of the field inside a document. The root field (the collection) is not part
	 * of it, so a top-level field's path is its name.
	 */
	public String getPath() {
		if (parent == null || parent.parent == null) {
			return name;
		}
		return parent.getPath() + "." + name;
	}

	/**
	 * The schema type of a value of the field. With withFields the fields of a document are
	 * scanned too, with withItems the element types of an array.
	 */
	public static SchemaType buildType(SchemaField field, DocNode node, boolean withFields, boolean withItems) {
		SchemaType type = shallowType(node);
		if (withFields && type instanceof ObjectSchema) {
			for (Object child : node.getChildren()) {
				DocNode childNode = (DocNode) child;
				SchemaField childField = new SchemaField(field, childNode.getName(), shallowType(childNode));
				fill(childField, childNode, withFields, withItems);
				((ObjectSchema) type).getFields().add(childField);
			}
		}
		if (withItems && type instanceof ArraySchema && node instanceof ArrayField) {
			for (Object element : ((ArrayField) node).getElements()) {
				((ArraySchema) type).getItemTypes().add(buildType(field, (DocNode) element, withFields, withItems));
			}
		}
		return type;
	}

	/**
	 * The field of a scanned node under the parent, with the type of its value: with withFields
	 * the fields of its documents are scanned, at every level. The element types of its arrays are
	 * always scanned, since a mapping to SQL gives each element type its own column of the array's
	 * table; withNested and withItems ask for nothing beyond that.
	 */
	public static SchemaField wrapAll(SchemaField parent, DocNode node, boolean withFields, boolean withNested, boolean withItems) {
		SchemaField field = new SchemaField(parent, node.getName(), shallowType(node));
		fill(field, node, withFields, true);
		return field;
	}

	private static void fill(SchemaField field, DocNode node, boolean withFields, boolean withItems) {
		SchemaType built = buildType(field, node, withFields, withItems);
		if (built instanceof ObjectSchema) {
			((ObjectSchema) field.type).getFields().addAll(((ObjectSchema) built).getFields());
		} else if (built instanceof ArraySchema) {
			((ArraySchema) field.type).getItemTypes().addAll(((ArraySchema) built).getItemTypes());
		}
	}

	/** The type of the node alone: an empty object or array schema, or the scalar type. */
	private static SchemaType shallowType(DocNode node) {
		if (node == null) {
			return ScalarSchemaType.nullType;
		}
		FieldType fieldType = node.getType();
		if (fieldType == FieldType.DOCUMENT || fieldType == FieldType.OBJECT) {
			return new ObjectSchema();
		}
		if (fieldType == FieldType.ARRAY || fieldType == FieldType.ARRAY_DOCUMENT) {
			return new ArraySchema();
		}
		return ScalarSchemaType.of(fieldType);
	}
}
