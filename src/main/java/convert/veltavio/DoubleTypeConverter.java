/*
 * Turns numbers, booleans, dates and text into Double values; each of these overrides maps null to
 * null.
 */
package convert.veltavio;

import java.math.BigDecimal;
import java.util.Date;

/**
 * For double fields: numbers, booleans (1 or 0), dates (epoch milliseconds) and numeric text.
 */
class DoubleTypeConverter extends ValueConverter {
    @Override
    public Object convertDouble(Double number) {
        return number;
    }

    @Override
    public Object convertInteger(Integer integer) {
        return integer == null ? null : integer.doubleValue();
    }

    @Override
    public Object convertLong(Long number) {
        return number == null ? null : number.doubleValue();
    }

    @Override
    public Object convertDecimal(BigDecimal decimal) {
        // Precision beyond a double's is lost, and a value too large gives infinity.
        return decimal == null ? null : decimal.doubleValue();
    }

    @Override
    public Object convertBoolean(Boolean flag) {
        // true gives 1.0 and false gives 0.0.
        return flag == null ? null : flag ? 1.0 : 0.0;
    }

    @Override
    public Object convertDate(Date date) {
        // Epoch milliseconds stay exact as a double up to 2^53.
        return date == null ? null : (double) date.getTime();
    }

    @Override
    public Object convertString(String value) {
        // Non-numeric text throws NumberFormatException; "NaN" and "Infinity" parse.
        return value == null ? null : Double.parseDouble(value.trim());
    }
}
