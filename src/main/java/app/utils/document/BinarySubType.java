/*
 * Gives users a label and a one-line description for a BSON binary sub-type byte. The label comes
 * from FieldType.binarySubtypeName, so both classes show the same names. The description is found
 * by comparing the byte with each known BsonBinarySubType value in turn.
 */
package app.utils.document;

import org.bson.BsonBinarySubType;

/**
 * Names and descriptions of the BSON binary sub-types.
 */
public final class BinarySubType {

    /**
     * There are only static helpers, and the private constructor stops the class from being
     * instantiated.
     */
    private BinarySubType() {
    }

    /** The name of the sub-type with its number, e.g. "UUID (0x04)". */
    public static String getName(byte subtype) {
        return FieldType.binarySubtypeName(subtype);
    }

    /** What values of the sub-type hold. */
    public static String getDescription(byte subtype) {
        if (subtype == BsonBinarySubType.BINARY.getValue()) {
            return "Generic binary data.";
        } else if (subtype == BsonBinarySubType.FUNCTION.getValue()) {
            return "A function.";
        } else if (subtype == BsonBinarySubType.OLD_BINARY.getValue()) {
            return "Generic binary data in the old binary format.";
        } else if (subtype == BsonBinarySubType.UUID_LEGACY.getValue()) {
            return "A UUID in the legacy, driver-specific byte order.";
        } else if (subtype == BsonBinarySubType.UUID_STANDARD.getValue()) {
            return "A UUID in the standard byte order.";
        } else if (subtype == BsonBinarySubType.MD5.getValue()) {
            return "An MD5 hash.";
        } else if (subtype == BsonBinarySubType.ENCRYPTED.getValue()) {
            return "Encrypted data.";
        } else if (subtype == BsonBinarySubType.COLUMN.getValue()) {
            return "Compressed column data.";
        }
        // Any byte that matches none of the values above reaches this line, including the
        // user-defined range.
        return "User-defined binary data.";
    }
}
