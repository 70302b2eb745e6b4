/*
 * Keeps strings, booleans, dates, doubles, integers and longs as they come. It wraps bytes in
 * Binary and decimals in Decimal128, and parses JSON into a Document, a List or a plain value.
 */
package convert.veltavio;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.types.Binary;
import org.bson.types.Decimal128;

import com.google.gson.JsonElement;

/**
 * For fields of no fixed type: each value keeps the MongoDB type closest to its SQL type.
 */
class FallbackTypeConverter extends ValueConverter {
    @Override
    public Object convertString(String value) {
        return value;
    }

    @Override
    public Object convertBoolean(Boolean flag) {
        return flag;
    }

    @Override
    public Object convertBytes(byte[] bytes) {
        // Binary with only the bytes uses the default binary subtype.
        return bytes == null ? null : new Binary(bytes);
    }

    @Override
    public Object convertDate(Date date) {
        return date;
    }

    @Override
    public Object convertDouble(Double number) {
        return number;
    }

    @Override
    public Object convertInteger(Integer integer) {
        return integer;
    }

    @Override
    public Object convertJson(JsonElement element) {
        // Shares the JSON parsing of document fields, so a JSON null gives null.
        return CollectionTypeConverter.parseJson(element);
    }

    @Override
    public Object convertLong(Long number) {
        return number;
    }

    @Override
    public Object convertDecimal(BigDecimal decimal) {
        // A BigDecimal that Decimal128 cannot hold makes the constructor throw.
        return decimal == null ? null : new Decimal128(decimal);
    }
}
