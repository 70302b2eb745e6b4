/*
 * Checks the TextUtils helpers: nouns pluralized by count or by flag, counts with grouping
 * separators, cutting text with an ellipsis, readable byte sizes and percentages, unique names by
 * suffix, and the start indexes of a substring.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The text rules shared by the dialogs and reports.
 */
class TextUtilsTest {

    @Test
    void nounsFollowTheCount() {
        assertEquals("item", TextUtils.pluralize("item", 1));
        assertEquals("items", TextUtils.pluralize("item", 0));
        assertEquals("3 files", TextUtils.pluralize(3, "file"));
        assertEquals("role", TextUtils.pluralize("role", true));
        assertEquals("1,500 documents", TextUtils.formatCount(1500L, "document"));
    }

    @Test
    void longTextIsCutWithAnEllipsis() {
        assertEquals("abcdefg", TextUtils.truncate("abcdefg", 7));
        // The limit of 6 includes the three dots, leaving three letters; at 7 the whole text fits.
        assertEquals("abc...", TextUtils.truncate("abcdefg", 6));
        // prefix counts only the kept letters, 3, and appends the dots after them.
        assertEquals("abc...", TextUtils.prefix("abcdefg", 3));
        assertNull(TextUtils.truncate(null, 3));
    }

    @Test
    void sizesAndRatiosAreReadable() {
        assertEquals("512 B", TextUtils.formatBytes(512L));
        assertEquals("1.5 KB", TextUtils.formatBytes(1536L));
        assertEquals("12.5%", TextUtils.percent(0.125));
    }

    @Test
    void takenNamesGetTheFirstFreeSuffix() {
        assertEquals("col", TextUtils.makeUnique("col", Set.of("other")));
        // col and col_1 are both taken, so the first free suffix is _2.
        assertEquals("col_2", TextUtils.makeUnique("col", Set.of("col", "col_1")));
        // The question mark starts at positions 0 and 3 of the text.
        assertEquals(List.of(0, 3), TextUtils.indexesOf("?, ?, ", "?"));
    }
}
