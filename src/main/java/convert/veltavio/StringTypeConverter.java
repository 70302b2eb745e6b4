/*
 * Renders values as strings for the string-like field types. Null text becomes empty, bytes become
 * Base64, and dates use a fixed UTC timestamp pattern. Every other kind goes through
 * TextUtils.stringify.
 */
package convert.veltavio;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.TextUtils;

class StringTypeConverter extends ValueConverter {
    @Override
    public Object convertString(String value) {
        return Strings.nullToEmpty(value);
    }

    @Override
    public Object convertBoolean(Boolean flag) {
        return TextUtils.stringify(flag);
    }

    @Override
    public Object convertBytes(byte[] bytes) {
        // Uses standard Base64 with padding, so the bytes {1, 2} encode to "AQI=".
        return BaseEncoding.base64().encode(bytes);
    }

    @Override
    public Object convertDate(Date date) {
        // Formats in UTC at second precision and drops milliseconds, so epoch millisecond 1500
        // gives "1970-01-01 00:00:01".
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(date.toInstant());
    }

    @Override
    public Object convertDouble(Double number) {
        return TextUtils.stringify(number);
    }

    @Override
    public Object convertInteger(Integer integer) {
        return TextUtils.stringify(integer);
    }

    @Override
    public Object convertJson(JsonElement element) {
        return TextUtils.stringify(element);
    }

    @Override
    public Object convertLong(Long number) {
        return TextUtils.stringify(number);
    }

    @Override
    public Object convertDecimal(BigDecimal decimal) {
        return TextUtils.stringify(decimal);
    }
}
