/*
 * Value visitor that turns each kind of value into SQL literal text using a NationalEscaper. Each
 * visit method hands off to one literal helper. Text values get an N prefix before the escaped
 * string, while strings are escaped without it. Dates are formatted and wrapped in single quotes,
 * booleans become lowercase true or false, and both byte kinds go through formatBytes.
 */
package t3.veltavio.sql;

import java.util.Date;

import app.veltavio.tosql.ValueVisitor;

class NationalValueFormatter implements ValueVisitor {
    final NationalEscaper escaper;

    NationalValueFormatter(NationalEscaper escaper) {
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

    public String blobLiteral(byte[] value) {
        return this.escaper.formatBytes(value);
    }

    public String dateLiteral(Date value) {
        // The single quotes are added here, around whatever formatDate returns.
        return "'" + NationalEscaper.formatDate(value) + "'";
    }

    public String doubleLiteral(Double value) {
        // String concatenation uses Java's default number text, so a null gives the word null and
        // 1e10 becomes 1.0E10.
        return "" + value;
    }

    public String integerLiteral(Integer value) {
        return "" + value;
    }

    public String nationalQuote(String value) {
        // The N comes directly before the escaper's output; visitText uses this method and
        // visitString does not.
        return "N" + this.escaper.escapeString(value);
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
        return this.nationalQuote(value);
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
