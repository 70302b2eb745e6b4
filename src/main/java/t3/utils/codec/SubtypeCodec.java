/*
 * Converts between 16 raw bytes and the canonical hyphenated UUID text, with the first eight bytes
 * as the most significant half. HexCodec reuses it around a byte swap, so its rules hold for both
 * codecs.
 */
package t3.utils.codec;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * UUIDs of binary subtype 4, stored in standard (big-endian) byte order.
 */
public class SubtypeCodec implements BinaryCodec {

    @Override
    public String encode(byte[] bytes) {
        return toUuid(bytes).toString();
    }

    @Override
    public byte[] decode(String text) {
        // Surrounding whitespace is dropped first; malformed text makes UUID.fromString throw
        // IllegalArgumentException, which getHint relies on to choose its message.
        return fromUuid(UUID.fromString(text.trim()));
    }

    @Override
    public String getExample() {
        return "123e4567-e89b-12d3-a456-426614174000";
    }

    @Override
    public String getHint(String text) {
        try {
            decode(text);
            return "Valid UUID";
        } catch (IllegalArgumentException e) {
            return "A UUID has 32 hex digits in groups of 8-4-4-4-12";
        }
    }

    static UUID toUuid(byte[] bytes) {
        if (bytes == null || bytes.length != 16) {
            throw new IllegalArgumentException("A UUID has 16 bytes");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // ByteBuffer reads big-endian by default, so bytes 0-7 become the high long and bytes 8-15
        // the low one.
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    static byte[] fromUuid(UUID uuid) {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
    }
}
