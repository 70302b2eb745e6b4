/*
 * Gives each scalar field type one shared schema type instance. Building each static constant runs
 * the private constructor, which records the instance in a lookup map by its field type, so of()
 * turns a field type back into that same instance and callers can compare types with ==.
 */
package app.utils.sqlexport.schema;

import java.util.EnumMap;
import java.util.Map;

import app.utils.document.FieldType;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * Schema type of a single value (not an object or an array). There is one instance per field
 * type.
 */
public class ScalarSchemaType extends SchemaType {
	/**
	 * Must stay declared above the constants: static fields are set in textual order, so the
	 * constructors would otherwise find this map still null.
	 */
	private static final Map<FieldType, ScalarSchemaType> BY_FIELD_TYPE = new EnumMap<>(FieldType.class);

	public static final ScalarSchemaType stringType = new ScalarSchemaType(FieldType.STRING);
	public static final ScalarSchemaType numberType = new ScalarSchemaType(FieldType.NUMBER);
	public static final ScalarSchemaType intType = new ScalarSchemaType(FieldType.NUMBER_INT);
	public static final ScalarSchemaType longType = new ScalarSchemaType(FieldType.NUMBER_LONG);
	public static final ScalarSchemaType decimalType = new ScalarSchemaType(FieldType.NUMBER_DECIMAL);
	public static final ScalarSchemaType booleanType = new ScalarSchemaType(FieldType.BOOLEAN);
	public static final ScalarSchemaType dateType = new ScalarSchemaType(FieldType.DATE);
	public static final ScalarSchemaType timestampType = new ScalarSchemaType(FieldType.TIMESTAMP);
	public static final ScalarSchemaType objectIdType = new ScalarSchemaType(FieldType.OBJECT_ID);
	public static final ScalarSchemaType binaryType = new ScalarSchemaType(FieldType.BINARY);
	public static final ScalarSchemaType regexType = new ScalarSchemaType(FieldType.REGEX);
	public static final ScalarSchemaType codeType = new ScalarSchemaType(FieldType.CODE);
	public static final ScalarSchemaType codeWithScopeType = new ScalarSchemaType(FieldType.CODE_WITH_SCOPE);
	public static final ScalarSchemaType symbolType = new ScalarSchemaType(FieldType.SYMBOL);
	public static final ScalarSchemaType maxKeyType = new ScalarSchemaType(FieldType.MAX_KEY);
	public static final ScalarSchemaType minKeyType = new ScalarSchemaType(FieldType.MIN_KEY);
	public static final ScalarSchemaType dbRefType = new ScalarSchemaType(FieldType.DBREF);
	public static final ScalarSchemaType nullType = new ScalarSchemaType(FieldType.NULL);
	public static final ScalarSchemaType mixedType = new ScalarSchemaType(FieldType.MIXED);
	public static final ScalarSchemaType unknownType = new ScalarSchemaType(FieldType.UNKNOWN);

	private final FieldType fieldType;

	private ScalarSchemaType(FieldType fieldType) {
		this.fieldType = fieldType;
		// A second instance for the same field type would replace the first here, so of() would no
		// longer return the matching constant.
		BY_FIELD_TYPE.put(fieldType, this);
	}

	@Override
	public FieldType getFieldType() {
		return fieldType;
	}

	/**
	 * The shared instance for the field type; field types without one give unknownType.
	 */
	public static ScalarSchemaType of(FieldType fieldType) {
		// Field types with no constant, such as FieldType.ARRAY or OBJECT (the array and object
		// schemas use these), give unknownType, and so does null, because EnumMap.get(null) gives
		// null.
		return BY_FIELD_TYPE.getOrDefault(fieldType, unknownType);
	}
}
