/*
 * Turns a column value of any supported kind into a Long for a 64-bit integer field; each override
 * returns null for a null input.
 */
package convert.veltavio;

import java.math.BigDecimal;
import java.util.Date;

/**
 * For 64-bit integer fields: whole numbers, truncated decimals, booleans (1 or 0), dates (epoch
 * milliseconds) and numeric text.
 */
class LongTypeConverter extends ValueConverter {
    @Override
    public Object convertLong(Long number) {
        return number;
    }

    @Override
    public Object convertInteger(Integer integer) {
        return integer == null ? null : integer.longValue();
    }

    @Override
    public Object convertDouble(Double number) {
        // Narrowing truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0 and
        // values beyond the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
        return number == null ? null : number.longValue();
    }

    @Override
    public Object convertDecimal(BigDecimal decimal) {
        return decimal == null ? null : decimal.longValue();
    }

    @Override
    public Object convertBoolean(Boolean flag) {
        return flag == null ? null : flag ? 1L : 0L;
    }

    @Override
    public Object convertDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @Override
    public Object convertString(String value) {
        // Surrounding whitespace is trimmed first, so " 42 " gives 42; empty text or text like
        // "4.2" throws NumberFormatException.
        return value == null ? null : Long.parseLong(value.trim());
    }
}
