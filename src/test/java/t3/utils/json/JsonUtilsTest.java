/*
 * Checks the JsonUtils parsers. Blank text gives no document, and relaxed JSON with unquoted keys
 * parses. Trailing text raises JsonParseException2 with a character offset, and an ObjectId hex
 * string becomes an ObjectId only when type conversion is on.
 */
package t3.utils.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

class JsonUtilsTest {

    @Test
    void aBlankTextIsNoPart() throws Exception {
        assertNull(JsonUtils.parseProjection("  "));
        assertEquals(new Document("a", 1), JsonUtils.parseSort("{a: 1}"));
    }

    @Test
    void textAfterTheDocumentIsAnErrorAtItsOffset() {
        JsonParseException2 e = assertThrows(JsonParseException2.class, () -> JsonUtils.parseSort("{a: 1} x"));
        // Offset 7 is the x in "{a: 1} x": the document takes indices 0 to 5, index 6 is the
        // space, and index 7 is the x.
        assertEquals(7, e.getOffset());
    }

    @Test
    void typeConversionTurnsObjectIdStringsIntoObjectIds() throws Exception {
        String hex = "5f1d7e3b2c1a4b3d4e5f6a7b";
        Document filter = JsonUtils.parseFilterWithMode("{_id: '" + hex + "', n: 'x'}", true);

        assertEquals(new ObjectId(hex), filter.get("_id"));
        assertEquals("x", filter.get("n"));
        assertEquals(hex, JsonUtils.parseFilterWithMode("{_id: '" + hex + "'}", false).get("_id"));
    }
}
