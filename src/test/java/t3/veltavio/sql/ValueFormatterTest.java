/*
 * Compares the SQL literals from the three formatter and escaper pairs with expected text for
 * strings, booleans, binary data, ObjectId bytes and dates.
 */
package t3.veltavio.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * SQL literals written by the value formatters of the MongoDB to SQL migration.
 */
class ValueFormatterTest {

    @Test
    void stringsAreQuotedWithEmbeddedQuotesDoubledAndNationalTextGetsPrefix() {
        PlainValueFormatter plain = new PlainValueFormatter(new Escaper());
        NationalValueFormatter national = new NationalValueFormatter(new NationalEscaper());

        assertEquals("'it''s'", plain.visitString("it's"));
        assertEquals("'it''s'", plain.visitText("it's"));
        // Only visitText gets the N prefix from the national formatter, and its visitString stays
        // plain.
        assertEquals("N'it''s'", national.visitText("it's"));
        assertEquals("'it''s'", national.visitString("it's"));
        // The plain formatter writes booleans in upper case and the national one in lower case.
        assertEquals("TRUE", plain.visitBoolean(true));
        assertEquals("false", national.visitBoolean(false));
    }

    @Test
    void binaryLiteralsFollowTheDatabaseFamily() {
        byte[] bytes = { 0x0A, (byte) 0xFF };

        // The bytes 0x0A and 0xFF give X'0AFF' with upper-case hex, 0x0AFF, and '\x0aff' with
        // lower-case hex.
        assertEquals("X'0AFF'", new PlainValueFormatter(new Escaper()).visitBinary(bytes));
        assertEquals("0x0AFF", new NationalValueFormatter(new NationalEscaper()).visitBinary(bytes));
        assertEquals("'\\x0aff'", new UuidValueFormatter(new UuidEscaper()).visitBinary(bytes));
    }

    @Test
    void objectIdBytesBecomeAZeroPaddedUuidAndDatesAreUtc() {
        byte[] objectId = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

        // Four zero bytes are put in front of the 12 bytes to make 16, written as hex in groups of
        // 8-4-4-4-12.
        assertEquals("'00000000-0102-0304-0506-0708090a0b0c'",
                new UuidValueFormatter(new UuidEscaper()).visitBytes(objectId));
        // Date(1500) is 1.5 seconds after the epoch, written in UTC with milliseconds.
        assertEquals("'1970-01-01 00:00:01.500'", new PlainValueFormatter(new Escaper()).visitDate(new Date(1500)));
    }
}
