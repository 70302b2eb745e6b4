/*
 * Converts values toward int for the integer field type, with null, empty text and false mapping
 * to zero.
 */
package convert.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class IntegerTypeConverter extends ValueConverter {
    @Override
    public Object convertDate(Date date) {
        // Returns epoch milliseconds as a Long rather than an Integer, and 0L for null.
        return date != null ? date.getTime() : 0L;
    }

    @Override
    public Object convertInteger(Integer integer) {
        return integer;
    }

    @Override
    public Object convertLong(Long number) {
        // intValue keeps only the low 32 bits, so 4294967297L becomes 1.
        return number.intValue();
    }

    @Override
    public Object convertBoolean(Boolean flag) {
        return flag != null && flag ? 1 : 0;
    }

    @Override
    public Object convertDouble(Double number) {
        return number.intValue();
    }

    @Override
    public Object convertString(String value) {
        if (Strings.isNullOrEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            // Text that parseInt rejects, such as "1.5" or " 7", falls to the base method, which
            // throws UnsupportedConversionException.
            return super.convertString(value);
        }
    }

    @Override
    public Object convertDecimal(BigDecimal decimal) {
        return decimal.intValue();
    }
}
