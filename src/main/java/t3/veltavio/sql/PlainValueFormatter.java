/*
 * Value visitor that renders each kind of value as SQL literal text through an Escaper. Unlike the
 * national variant, text and string values are both escaped with no prefix, and booleans are
 * written in uppercase as TRUE or FALSE. Dates are quoted around the formatted date, and both byte
 * kinds use formatBytes.
 */
package t3.veltavio.sql;

import java.util.Date;

import app.veltavio.tosql.ValueVisitor;

class PlainValueFormatter implements ValueVisitor {
    final Escaper escaper;

    PlainValueFormatter(Escaper escaper) {
        this.escaper = escaper;
    }

    public String quoteString(String value) {
        return this.escaper.escapeString(value);
    }

    public String booleanLiteral(Boolean value) {
        // Unboxing means a null Boolean throws NullPointerException.
        return value.booleanValue()?"TRUE":"FALSE";
    }

    public String hexLiteral(byte[] value) {
        return this.escaper.formatBytes(value);
    }

    public String blobLiteral(byte[] value) {
        return this.escaper.formatBytes(value);
    }

    public String dateLiteral(Date value) {
        // The single quotes are added here, around whatever formatDate returns.
        return "'" + Escaper.formatDate(value) + "'";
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
        // visitBytes and visitBinary both end in formatBytes, so the two byte kinds render the
        // same.
        return this.blobLiteral(value);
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
