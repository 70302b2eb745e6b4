package t3.utils.export.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import t3.utils.export.ExportFieldType;

/**
 * The CSV import guesses a column's type from its preview values, checks values against the type
 * the user chose, and only builds embedded documents from dotted names that fit together.
 */
class CsvTypeDetectorTest {

    @Test
    void aColumnGetsTheMostSpecificTypeAllItsValuesFit() {
        assertEquals(ExportFieldType.INTEGER, CsvTypeDetector.inferFieldType(new String[] { "1", "", "-42" }));
        assertEquals(ExportFieldType.LONG, CsvTypeDetector.inferFieldType(new String[] { "1", "9876543210" }));
        assertEquals(ExportFieldType.DOUBLE, CsvTypeDetector.inferFieldType(new String[] { "1", "2.5" }));
        assertEquals(ExportFieldType.BOOLEAN, CsvTypeDetector.inferFieldType(new String[] { "true", "FALSE" }));
        assertEquals(ExportFieldType.DATE_ISO, CsvTypeDetector.inferFieldType(new String[] { "2024-02-29" }));
        assertEquals(ExportFieldType.OBJECTID,
                CsvTypeDetector.inferFieldType(new String[] { "5f1d7c2e9b1e8a3d4c6b7a90" }));
        // one value that fits nothing else, or no value at all, makes a string column
        assertEquals(ExportFieldType.STRING, CsvTypeDetector.inferFieldType(new String[] { "1", "x" }));
        assertEquals(ExportFieldType.STRING, CsvTypeDetector.inferFieldType(new String[] { "", " " }));
    }

    @Test
    void aValueIsReadAsTheChosenTypeOrReportedWithItsOwn() {
        assertEquals(FieldType.NUMBER_INT, CsvTypeDetector.detectType(ExportFieldType.INTEGER, "7").getFirst());
        assertEquals(7, CsvTypeDetector.detectType(ExportFieldType.INTEGER, "7").getSecond());
        assertEquals(FieldType.STRING, CsvTypeDetector.detectType(ExportFieldType.INTEGER, "seven").getFirst());
        // day-month-year order, as the type names it
        Object date = CsvTypeDetector.detectType(ExportFieldType.DATE_DMY, "31/12/2023").getSecond();
        assertTrue(date instanceof Date);
        assertEquals(FieldType.STRING, CsvTypeDetector.detectType(ExportFieldType.DATE_DMY, "12/31/2023").getFirst());
    }

    @Test
    void dottedNamesMustFormOneDocumentTree() {
        assertTrue(CsvTypeDetector.isValidStructure(List.of("name", "address.city", "address.zip", "tags.0")));
        assertFalse(CsvTypeDetector.isValidStructure(List.of("address", "address.city")));
        assertFalse(CsvTypeDetector.isValidStructure(List.of("address.city", "address")));
        assertFalse(CsvTypeDetector.isValidStructure(List.of("a..b")));
        assertFalse(CsvTypeDetector.isValidStructure(List.of("a", "a")));
    }

    /** A number with more digits than a Decimal128 holds stays as it is rather than failing. */
    @Test
    void aNumberTooLongForDecimal128IsKeptAsItIs() {
        String value = "1.00000000000000000000000000000000001";
        assertEquals(value, CsvTypeDetector.detectType(ExportFieldType.DECIMAL128, value).getSecond());
    }
}
