/*
 * Calls demoApply on masking methods with a value, optional options and a schema type, and checks
 * the masked results. Number methods must return the same Java number type they receive. It also
 * checks which methods MaskingMethods.forType offers for each type.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.utils.sqlexport.schema.ScalarSchemaType;

/**
 * What the masking methods make of a value.
 */
class MaskingMethodTest {

    @Test
    void stringMethodsKeepOrHideCharacters() {
        // Without options three characters stay: "Alice" keeps "Ali" and stars the last two, while
        // "ab", shorter than that, comes back whole.
        assertEquals("Ali**", MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS.demoApply("Alice", null, ScalarSchemaType.stringType));
        assertEquals("**ice", MaskingMethod.SHOW_ONLY_LAST_CHARACTERS.demoApply("Alice", null, ScalarSchemaType.stringType));
        assertEquals("ab", MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS.demoApply("ab", null, ScalarSchemaType.stringType));
        // Without options the letter and the digit become stars while the dash stays.
        assertEquals("*-*", MaskingMethod.MASK_STRING_BY_REGEX.demoApply("a-1", null, ScalarSchemaType.stringType));
        RandomStringInfo length = new RandomStringInfo();
        length.setNumberOfCharacters(5);
        // The result length comes from the options, five, not from the one-character input.
        assertEquals(5, ((String) MaskingMethod.MASK_WITH_RANDOM_STRING.demoApply("x", length, ScalarSchemaType.stringType)).length());
    }

    @Test
    void numberMethodsKeepTheNumberType() {
        // Without options the expected rise is from 100 to 110, still an Integer; the long case
        // below stays a Long, 100 minus 50 percent giving 50.
        assertEquals(110, MaskingMethod.ADD_PERCENTAGE_TO_NUMBER.demoApply(100, null, ScalarSchemaType.intType));
        assertEquals(50L, MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER.demoApply(100L, new PercentInfo(50, false), ScalarSchemaType.longType));
        // A random percentage of at most 20 taken from 100 must land between 80 and 100.
        int random = (Integer) MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER.demoApply(100, new PercentInfo(20, true), ScalarSchemaType.intType);
        assertTrue(random >= 80 && random <= 100);
        assertEquals(false, MaskingMethod.NEGATE_BOOLEAN_VALUE.demoApply(true, null, ScalarSchemaType.booleanType));
    }

    @Test
    void eachTypeOffersNotMaskedFirst() {
        assertEquals(MaskingMethod.NOT_MASKED, MaskingMethods.forType(ScalarSchemaType.dateType).get(0));
        assertTrue(MaskingMethods.forType(ScalarSchemaType.stringType).contains(MaskingMethod.MASK_WITH_RANDOM_STRING));
        assertTrue(!MaskingMethods.forType(ScalarSchemaType.intType).contains(MaskingMethod.MASK_WITH_RANDOM_STRING));
    }
}
