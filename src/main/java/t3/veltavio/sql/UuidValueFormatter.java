/*
 * Value visitor that renders values as SQL literal text through a UuidEscaper. It matches the
 * plain variant except that visitBytes turns a 12-byte value into a quoted UUID string, while
 * visitBinary still uses formatBytes. Booleans are lowercase, dates are quoted, and text and
 * string values are both escaped with no prefix.
 */
package t3.veltavio.sql;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.UUID;

import app.veltavio.tosql.ValueVisitor;

class UuidValueFormatter implements ValueVisitor {
    final UuidEscaper escaper;

    UuidValueFormatter(UuidEscaper escaper) {
        this.escaper = escaper;
    }

    public String quoteString(String value) {
        return this.escaper.escapeString(value);
    }

    public String booleanLiteral(Boolean value) {
        // Unboxing means a null Boolean throws NullPointerException.
        return value.booleanValue()?"true":"false";
    }

    public String hexLiteral(byte[] value) {
        return this.escaper.formatBytes(value);
    }

    public String uuidLiteral(byte[] value) {
        // the 12 bytes are placed at the end of a zero-padded 16-byte buffer and read as a UUID
        byte[] padded = new byte[16];
        // The value needs at least 12 bytes, or arraycopy throws an IndexOutOfBoundsException;
        // bytes after the twelfth are ignored. For example, twelve 0x01 bytes give
        // 00000000-0101-0101-0101-010101010101.
        System.arraycopy(value, 0, padded, 4, 12);
        ByteBuffer buffer = ByteBuffer.wrap(padded);
        // ByteBuffer is big-endian by default, so bytes 0 to 7 form the high half and bytes 8 to
        // 15 the low half.
        long mostSignificant = buffer.getLong();
        long leastSignificant = buffer.getLong();
        UUID uuid = new UUID(mostSignificant, leastSignificant);
        return "'" + uuid.toString() + "'";
    }

    public String dateLiteral(Date value) {
        // The single quotes are added here, around whatever formatDate returns.
        return "'" + UuidEscaper.formatDate(value) + "'";
    }

    public String doubleLiteral(Double value) {
        // String concatenation uses Java's default number text, so a null gives null and 1e10
        // becomes 1.0E10.
        return "" + value;
    }

    public String integerLiteral(Integer value) {
        return "" + value;
    }

    public String quoteUnicodeString(String value) {
        // Same as quoteString, so visitText and visitString give identical output.
        return this.escaper.escapeString(value);
    }

    public String longLiteral(Long value) {
        return "" + value;
    }

    @Override
    public Object visitInt64(Long value) {
        return this.longLiteral(value);
    }

    @Override
    public Object visitText(String value) {
        return this.quoteUnicodeString(value);
    }

    @Override
    public Object visitInt32(Integer value) {
        return this.integerLiteral(value);
    }

    @Override
    public Object visitDouble(Double value) {
        return this.doubleLiteral(value);
    }

    @Override
    public Object visitDate(Date value) {
        return this.dateLiteral(value);
    }

    @Override
    public Object visitBytes(byte[] value) {
        // Unlike visitBinary, byte values become a UUID literal rather than formatted bytes.
        return this.uuidLiteral(value);
    }

    @Override
    public Object visitBinary(byte[] value) {
        return this.hexLiteral(value);
    }

    @Override
    public Object visitBoolean(Boolean value) {
        return this.booleanLiteral(value);
    }

    @Override
    public Object visitString(String value) {
        return this.quoteString(value);
    }
}
