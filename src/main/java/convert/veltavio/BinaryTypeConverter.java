/*
 * Wraps byte values as BSON Binary objects, turning null into an empty Binary and a Boolean into
 * one byte, 1 or 0.
 */
package convert.veltavio;

import org.bson.types.Binary;

class BinaryTypeConverter extends ValueConverter {
    @Override
    public Object convertBytes(byte[] bytes) {
        return bytes != null ? new Binary(bytes) : new Binary(new byte[0]);
    }

    @Override
    public Object convertBoolean(Boolean flag) {
        return convertBytes(new byte[]{(byte) (flag ? 1 : 0)});
    }
}
