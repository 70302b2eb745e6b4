/*
 * Turns decimals, integers, longs, doubles and text into Decimal128 values; each of these
 * overrides maps null to null.
 */
package convert.veltavio;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

/**
 * For Decimal128 fields: numbers and numeric text, kept exact where the source is exact.
 */
class DecimalTypeConverter extends ValueConverter {
    @Override
    public Object convertDecimal(BigDecimal decimal) {
        return decimal == null ? null : new Decimal128(decimal);
    }

    @Override
    public Object convertInteger(Integer integer) {
        return integer == null ? null : new Decimal128(integer);
    }

    @Override
    public Object convertLong(Long number) {
        return number == null ? null : new Decimal128(number);
    }

    @Override
    public Object convertDouble(Double number) {
        // BigDecimal.valueOf goes through the double's shortest text, so 0.1 becomes 0.1 and not
        // its long binary expansion.
        return number == null ? null : new Decimal128(BigDecimal.valueOf(number));
    }

    @Override
    public Object convertString(String value) {
        // Text that is not a number throws NumberFormatException from BigDecimal.
        return value == null ? null : new Decimal128(new BigDecimal(value.trim()));
    }
}
