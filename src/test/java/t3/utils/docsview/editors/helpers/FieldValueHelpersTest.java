/*
 * Parses and formats field values with each editor helper, checking the value each accepted text
 * gives and that each rejected text gives an error message, with a null value in the number case.
 */
package t3.utils.docsview.editors.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import t3.utils.docsview.editors.ValidationResult;
import t3.utils.docsview.editors.dialogs.RegexDialogEditor;
import t3.utils.docsview.extended.editors.helpers.ObjectIdHelper;
import t3.utils.docsview.extended.editors.helpers.TimestampHelper;

class FieldValueHelpersTest {

    @Test
    void numbersGetTheNarrowestTypeAndTheTypeFollowsTheValue() {
        NumberHelper helper = new NumberHelper();
        // Surrounding spaces are trimmed and 42 fits an int, so the value is the Integer 42.
        assertEquals(42, helper.parse(" 42 ").getValue());
        // 3000000000 exceeds the int maximum 2147483647, so it becomes a Long.
        assertEquals(3_000_000_000L, helper.parse("3000000000").getValue());
        assertEquals(1.5, helper.parse("1.5").getValue());
        // The m suffix asks for Decimal128, which keeps the scale of 1.10.
        assertEquals(new Decimal128(new java.math.BigDecimal("1.10")), helper.parse("1.10m").getValue());

        // resolveType moves the declared type to fit the value: a long widens NUMBER_INT to
        // NUMBER_LONG, a double gives NUMBER, and a non-number leaves STRING alone.
        assertEquals(FieldType.NUMBER_LONG, NumberHelper.resolveType(3_000_000_000L, FieldType.NUMBER_INT));
        assertEquals(FieldType.NUMBER, NumberHelper.resolveType(1.5, FieldType.NUMBER_INT));
        assertEquals(FieldType.STRING, NumberHelper.resolveType("x", FieldType.STRING));

        ValidationResult bad = helper.parse("12abc");
        assertNull(bad.getValue());
        assertNotNull(bad.getErrorMessage());
    }

    @Test
    void shellFormsAreReadAndWrittenBack() {
        ObjectIdHelper ids = new ObjectIdHelper();
        ObjectId id = new ObjectId();
        // The shell form ObjectId("...") is accepted, but format writes only the 24 hex digits;
        // four digits are not an ObjectId.
        assertEquals(id, ids.parse("ObjectId(\"" + id.toHexString() + "\")").getValue());
        assertEquals(id.toHexString(), ids.format(id));
        assertNotNull(ids.parse("1234").getErrorMessage());

        TimestampHelper timestamps = new TimestampHelper();
        // Timestamp(seconds, increment) splits into time 1700000000 and inc 3 and formats back to
        // the same text.
        BsonTimestamp ts = (BsonTimestamp) timestamps.parse("Timestamp(1700000000, 3)").getValue();
        assertEquals(1700000000, ts.getTime());
        assertEquals(3, ts.getInc());
        assertEquals("Timestamp(1700000000, 3)", timestamps.format(ts));

        RegexDialogEditor regex = new RegexDialogEditor();
        // Flags after the closing slash become the options im; the unknown flag q is an error.
        assertEquals(new BsonRegularExpression("^a.*", "im"), regex.parse("/^a.*/im").getValue());
        assertNotNull(regex.parse("/a/q").getErrorMessage());
    }

    @Test
    void datesWithoutOffsetAreUtcAndBooleansNeedTrueOrFalse() {
        DateHelper dates = new DateHelper();
        // Text without an offset is read as UTC, so formatting gives the same time marked Z.
        Date date = (Date) dates.parse("2024-02-29T10:15:30").getValue();
        assertEquals("2024-02-29T10:15:30.000Z", dates.format(date));
        // 12:15:30 at +02:00 is 10:15:30 UTC, the same instant as above.
        assertEquals(date, dates.parse("2024-02-29T12:15:30+02:00").getValue());
        assertNotNull(dates.parse("yesterday").getErrorMessage());

        BooleanHelper booleans = new BooleanHelper();
        // Case does not matter for true, but yes is not accepted.
        assertEquals(Boolean.TRUE, booleans.parse("TRUE").getValue());
        assertNotNull(booleans.parse("yes").getErrorMessage());
    }

    @Test
    void extendedTextReadsAnyJsonValue() {
        ExtendedTextHelper helper = new ExtendedTextHelper();
        // Any JSON value is parsed, here a document, and formatted with a space after the colon.
        assertEquals(new org.bson.Document("a", 1), helper.parse("{\"a\": 1}").getValue());
        assertEquals("{\"a\": 1}", helper.format(new org.bson.Document("a", 1)));
        assertNotNull(helper.parse("{a:").getErrorMessage());
    }
}
