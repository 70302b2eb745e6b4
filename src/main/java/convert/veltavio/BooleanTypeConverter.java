/*
 * Maps each source value to a Boolean by truthiness and routes every case through convertBoolean,
 * which returns the flag unchanged. Nonzero numbers, strings with non-whitespace text and
 * non-empty byte arrays give true. Null and zero-like values give false.
 */
package convert.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;

class BooleanTypeConverter extends ValueConverter {
    @Override
    public Object convertBoolean(Boolean flag) {
        return flag;
    }

    @Override
    public Object convertDouble(Double number) {
        return convertBoolean(number != null && number != 0);
    }

    @Override
    public Object convertInteger(Integer integer) {
        return convertBoolean(integer != null && integer != 0);
    }

    @Override
    public Object convertLong(Long number) {
        return convertBoolean(number != null && number != 0);
    }

    @Override
    public Object convertString(String value) {
        // A string of only spaces, such as "   ", trims to empty and counts as false, the same as
        // null.
        return convertBoolean(!Strings.nullToEmpty(value).trim().isEmpty());
    }

    @Override
    public Object convertBytes(byte[] bytes) {
        return convertBoolean(bytes != null && bytes.length > 0);
    }

    @Override
    public Object convertDecimal(BigDecimal decimal) {
        // Null and zero of any scale, such as 0.00, count as false.
        return convertBoolean(decimal != null && decimal.signum() != 0);
    }
}
