package t3.utils.settings;

/**
 * The _id value generated for a new document: none (the server adds one), an ObjectId, a UUID, or
 * the string form of either.
 */
public enum IdType {
    NONE,
    OBJECT_ID,
    UUID,
    STRING_OBJECT_ID,
    STRING_UUID
}
