package t3.veltavio.sql;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Standard SQL literal escaping: strings in single quotes with embedded quotes doubled, bytes as
 * X'..' hex literals, dates as UTC timestamps.
 */
class Escaper {

    /** The string quoted as a SQL literal: it's becomes 'it''s'. */
    String escapeString(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /** The bytes as a hex literal, e.g. X'0AFF'. */
    String formatBytes(byte[] value) {
        return "X'" + toHex(value) + "'";
    }

    /** The date's text, without quotes, in UTC with milliseconds. */
    static String formatDate(Date value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(value);
    }

    static String toHex(byte[] value) {
        StringBuilder hex = new StringBuilder(value.length * 2);
        for (byte b : value) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
