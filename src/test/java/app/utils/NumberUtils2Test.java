/*
 * Checks NumberUtils2 conversions. Exact decimals become the requested type and inexact ones stay
 * DecimalNumber. Values out of range clamp to the target type's bounds. Inference over strings
 * picks a type that covers all of them or gives nothing. Decimals also have a plain-text form and
 * a negation.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Optional;

import org.bson.types.Decimal128;
import org.junit.jupiter.api.Test;

class NumberUtils2Test {

    @Test
    void decimalsConvertOnlyWhenExact() {
        assertEquals(42L, NumberUtils2.convertNumber(Long.class, new BigDecimal("42")));
        assertEquals(0.5, NumberUtils2.convertNumber(Double.class, new BigDecimal("0.5")));
        // 0.1 has no exact binary double, so the result stays a DecimalNumber instead of a rounded
        // Double; 0.5 above is exact.
        assertTrue(NumberUtils2.convertNumber(Double.class, new BigDecimal("0.1")) instanceof DecimalNumber);
        // A fraction cannot become a Long, so a DecimalNumber is kept; unwrapping it gives a BSON
        // Decimal128 of the same 2.5.
        Number fraction = NumberUtils2.convertNumber(Long.class, new BigDecimal("2.5"));
        assertTrue(fraction instanceof DecimalNumber);
        assertEquals(new Decimal128(new BigDecimal("2.5")), NumberUtils2.unwrapNumber(fraction));
    }

    @Test
    void clampingStopsAtTheTargetRange() {
        // 1e20 is far past Integer.MAX_VALUE, 2147483647, so the result stops at that bound.
        assertEquals(Integer.MAX_VALUE, NumberUtils2.clampNumber(Integer.class, 1e20));
        assertEquals(Integer.MIN_VALUE, NumberUtils2.clampNumber(Integer.class, new BigDecimal("-99999999999")));
        assertEquals(Long.MAX_VALUE, NumberUtils2.clampNumber(Long.class, DecimalNumber.parse("Infinity")));
    }

    @Test
    void typeInferenceWidensToDecimalForLongFractions() {
        assertEquals(Optional.of(Double.class), NumberUtils2.inferNumberType(new String[] { "1", "2.5" }));
        // 99999999999 is beyond int range, and with a fraction beside it the expected type is
        // DecimalNumber, not Double.
        assertEquals(Optional.of(DecimalNumber.class), NumberUtils2.inferNumberType(new String[] { "99999999999", "2.5" }));
        assertEquals(Optional.empty(), NumberUtils2.inferNumberType(new String[] { "1", "x" }));
    }

    @Test
    void plainTextAndNegationOfDecimals() {
        // Twenty integer digits exceed a double's precision, yet all come out in full and without
        // an exponent.
        assertEquals("12345678901234567890.5", NumberUtils2.toPlainString(new BigDecimal("12345678901234567890.5")));
        assertEquals(DecimalNumber.parse("Infinity"), NumberUtils2.negateNumber(DecimalNumber.parse("-Infinity")));
        assertEquals(DecimalNumber.parse("-1.5"), NumberUtils2.negateNumber(DecimalNumber.parse("1.5")));
    }
}
