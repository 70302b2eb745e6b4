/*
 * Checks that every CSV import option survives toMap and fromMap, that a null map gives null
 * options, and that each delimiter's description finds that same delimiter. It also checks the
 * separator string of the Windows record separator.
 */
package t3.utils.export.formatoptions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.export.ExportFieldType;

class CsvOptionsTest {

    @Test
    void importOptionsSurviveTheUnitMap() {
        CsvOptions options = new CsvOptions();
        // The TAB entry's delimiter is the tab character, as the read-back assertion expects.
        options.delimiter = Delimiter.TAB.getDelimiter();
        // textQualifier holds a Character, which is why the read-back side calls charValue().
        options.textQualifier = '\'';
        options.skipFirstLines = 2;
        options.noHeader = true;
        options.trimTrailing = true;
        options.emptyFieldMode = CsvOptions.EmptyFieldMode.EXCLUDE;
        options.headers = List.of("name", "age");
        options.targetFieldNames = List.of("name", "years");
        // Arrays have no value equality, so the read-back side uses assertArrayEquals to compare
        // them element by element.
        options.ignoredFields = new Boolean[] { false, true };
        options.fieldTypes = new ExportFieldType[] { ExportFieldType.STRING, ExportFieldType.INTEGER };

        CsvOptions read = CsvOptions.fromMap(options.toMap());

        assertEquals('\t', read.delimiter);
        assertEquals('\'', read.textQualifier.charValue());
        assertEquals(2, read.skipFirstLines);
        assertTrue(read.noHeader);
        assertTrue(read.trimTrailing);
        assertEquals(CsvOptions.EmptyFieldMode.EXCLUDE, read.emptyFieldMode);
        assertEquals(List.of("name", "age"), read.headers);
        assertEquals(List.of("name", "years"), read.targetFieldNames);
        assertArrayEquals(new Boolean[] { false, true }, read.ignoredFields);
        assertArrayEquals(new ExportFieldType[] { ExportFieldType.STRING, ExportFieldType.INTEGER }, read.fieldTypes);
        // The summary shows the tab as backslash and t, not as a raw tab character.
        assertTrue(read.getSummary().contains("Delimiter: \\t"));
    }

    @Test
    void noMapGivesNoOptions() {
        assertNull(CsvOptions.fromMap(null));
    }

    @Test
    void delimitersAreFoundByTheirComboText() {
        // Takes the first delimiter with the same description, so two delimiters sharing a
        // description would fail this check for the later one.
        for (Delimiter d : Delimiter.values())
            assertEquals(d, java.util.Arrays.stream(Delimiter.values())
                    .filter(o -> o.getDescription().equals(d.getDescription())).findFirst().get());
        assertEquals("\r\n", RecordSeparator.WINDOWS_LF.getSeparator());
    }
}
