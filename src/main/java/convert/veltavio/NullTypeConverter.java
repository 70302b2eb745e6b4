/*
 * Makes a field of type null come out null whatever the column holds: all nine conversions ignore
 * their input and return null.
 */
package convert.veltavio;

import java.math.BigDecimal;
import java.util.Date;

import com.google.gson.JsonElement;

/**
 * For fields of type null: whatever the column holds, the field is null.
 */
class NullTypeConverter extends ValueConverter {
    @Override
    public Object convertString(String value) {
        return null;
    }

    @Override
    public Object convertBoolean(Boolean flag) {
        return null;
    }

    @Override
    public Object convertBytes(byte[] bytes) {
        return null;
    }

    @Override
    public Object convertDate(Date date) {
        return null;
    }

    @Override
    public Object convertDouble(Double number) {
        return null;
    }

    @Override
    public Object convertInteger(Integer integer) {
        return null;
    }

    /**
     * A JSON document or array also yields null, not an empty element.
     */
    @Override
    public Object convertJson(JsonElement element) {
        return null;
    }

    @Override
    public Object convertLong(Long number) {
        return null;
    }

    @Override
    public Object convertDecimal(BigDecimal decimal) {
        // A decimal of any size or scale is dropped the same way.
        return null;
    }
}
