package convert.veltavio;

import org.bson.types.ObjectId;

/**
 * For ObjectId fields: 24 hex digits of text, or 12 bytes.
 */
class ObjectIdTypeConverter extends ValueConverter {
    @Override
    public Object convertString(String value) {
        return value == null ? null : new ObjectId(value);
    }

    @Override
    public Object convertBytes(byte[] bytes) {
        return bytes == null ? null : new ObjectId(bytes);
    }
}
