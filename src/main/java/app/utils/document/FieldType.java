package app.utils.document;

import org.bson.BsonBinarySubType;

/**
 * The types of document fields (the BSON types, with a few kinds of their own: a field of mixed
 * types, collection kinds, the "all fields" pseudo field). The description is the text shown to
 * users and stored in saved schemas; {@link #fromString} reads it back.
 */
public enum FieldType {
	STRING("String", 2),
	NUMBER("Double", 1),
	NUMBER_INT("Int32", 16),
	NUMBER_LONG("Int64", 18),
	NUMBER_DECIMAL("Decimal128", 19),
	BOOLEAN("Boolean", 8),
	DATE("Date", 9),
	TIMESTAMP("Timestamp", 17),
	OBJECT_ID("ObjectId", 7),
	OBJECT("Object", 3),
	DOCUMENT("Document", 3),
	ARRAY("Array", 4),
	ARRAY_DOCUMENT("Array of documents", 4),
	BINARY("Binary", 5),
	REGEX("Regular Expression", 11),
	CODE("JavaScript", 13),
	CODE_WITH_SCOPE("JavaScript with scope", 15),
	SYMBOL("Symbol", 14),
	DBREF("DBRef", 3),
	NULL("Null", 10),
	UNDEFINED("Undefined", 6),
	MIN_KEY("MinKey", -1),
	MAX_KEY("MaxKey", 127),
	MIXED("Mixed", -1),
	MULTIPLE("Multiple types", -1),
	COLLECTION("Collection", -1),
	CLUSTERED_COLLECTION("Clustered collection", -1),
	TIMESERIES_COLLECTION("Time series collection", -1),
	ALL_TEXT_FIELDS("All text fields", -1),
	UNKNOWN("Unknown", -1);

	/** The binary subtypes that the binary editor offers, in the order it lists them. */
	public static final byte[] BINARY_SUBTYPES = { BsonBinarySubType.BINARY.getValue(),
			BsonBinarySubType.FUNCTION.getValue(), BsonBinarySubType.OLD_BINARY.getValue(),
			BsonBinarySubType.UUID_LEGACY.getValue(), BsonBinarySubType.UUID_STANDARD.getValue(),
			BsonBinarySubType.MD5.getValue(), BsonBinarySubType.ENCRYPTED.getValue(),
			BsonBinarySubType.COLUMN.getValue(), BsonBinarySubType.USER_DEFINED.getValue() };

	private final String description;
	private final int mongoTypeId;

	FieldType(String description, int mongoTypeId) {
		this.description = description;
		this.mongoTypeId = mongoTypeId;
	}

	/**
	 * The BSON type number (as the $type query operator takes it); -1 for the kinds that are no
	 * BSON type (mixed, collections, the "all fields" pseudo field, unknown). MinKey's own number
	 * is -1 too.
	 */
	public int getMongoTypeId() {
		return mongoTypeId;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return description;
	}

	/**
	 * The type with the given description or constant name (ignoring case); UNKNOWN for anything
	 * else.
	 */
	public static FieldType fromString(String text) {
		if (text != null) {
			for (FieldType type : values()) {
				if (type.description.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
					return type;
				}
			}
		}
		return UNKNOWN;
	}

	/**
	 * The types that users can choose for a new field.
	 */
	public static FieldType[] getSelectableTypes() {
		return new FieldType[] { STRING, NUMBER, NUMBER_INT, NUMBER_LONG, NUMBER_DECIMAL, BOOLEAN, DATE,
				TIMESTAMP, OBJECT_ID, OBJECT, ARRAY, BINARY, REGEX, CODE, SYMBOL, NULL, UNDEFINED };
	}

	/**
	 * The name of a binary subtype, e.g. "UUID (4)".
	 */
	public static String binarySubtypeName(byte subtype) {
		String name;
		if (subtype == BsonBinarySubType.BINARY.getValue()) {
			name = "Generic binary";
		} else if (subtype == BsonBinarySubType.FUNCTION.getValue()) {
			name = "Function";
		} else if (subtype == BsonBinarySubType.OLD_BINARY.getValue()) {
			name = "Binary (old)";
		} else if (subtype == BsonBinarySubType.UUID_LEGACY.getValue()) {
			name = "UUID (legacy)";
		} else if (subtype == BsonBinarySubType.UUID_STANDARD.getValue()) {
			name = "UUID";
		} else if (subtype == BsonBinarySubType.MD5.getValue()) {
			name = "MD5";
		} else if (subtype == BsonBinarySubType.ENCRYPTED.getValue()) {
			name = "Encrypted";
		} else if (subtype == BsonBinarySubType.COLUMN.getValue()) {
			name = "Column";
		} else {
			name = "User defined";
		}
		return String.format("%s (0x%02X)", name, subtype);
	}
}
