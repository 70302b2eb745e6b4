/*
 * Checks helpers on BSON documents: lookup by dotted path, where a numeric part indexes an array
 * and a null field counts as missing unless asked for. It also covers removing a nested key,
 * building a default index name from an index spec, and turning a collation into text and back.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.BsonNull;
import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationStrength;

class DocumentUtilsTest {

    /**
     * The nested array under a.b covers the array step, and the null field n covers the null case.
     */
    private final Document doc = Document.parse("{a: {b: [ {c: 1}, {c: 2} ]}, n: null}");

    @Test
    void findsValuesByDottedPathThroughArrays() {
        // "a.b.1.c" walks a, then b, then array index 1, then c, which gives 2.
        assertEquals(2, DocumentUtils.findValue(doc, "a.b.1.c", false).get());
        // Index 5 is past the two elements, so the lookup finds nothing instead of throwing.
        assertFalse(DocumentUtils.findValue(doc, "a.b.5.c", false).isPresent());
        assertFalse(DocumentUtils.findValue(doc, "a.x", false).isPresent());
        // a field holding null is missing unless asked for
        assertFalse(DocumentUtils.findValue(doc, "n", false).isPresent());
        assertEquals(BsonNull.VALUE, DocumentUtils.findValue(doc, "n", true).get());
    }

    @Test
    void removesNestedKeys() {
        Document d = Document.parse("{a: {b: 1, c: 2}}");
        DocumentUtils.removeKey(d, "a.b");
        // Only b is removed, and a keeps c.
        assertEquals(Document.parse("{a: {c: 2}}"), d);
    }

    @Test
    void namesIndexesAndRoundTripsCollations() {
        // Each field is joined to its direction, and the pairs are joined in order with
        // underscores: name_1, then age_-1.
        assertEquals("name_1_age_-1", DocumentUtils.defaultIndexName(Document.parse("{name: 1, age: -1}")));

        Collation collation = Collation.builder().locale("de").collationStrength(CollationStrength.SECONDARY).build();
        Collation back = DocumentUtils.parseCollation(DocumentUtils.collationToText(collation));
        // Compared as documents, so both the locale and the strength must survive the text form.
        assertEquals(collation.asDocument(), back.asDocument());
        // Blank text gives no collation.
        assertNull(DocumentUtils.parseCollation(" "));
        assertTrue(DocumentUtils.getKeys(doc).containsAll(List.of("a", "n")));
    }
}
