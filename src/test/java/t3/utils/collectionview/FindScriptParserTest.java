/*
 * Checks FindScriptParser.parseScript, which reads the first find call of a script into a
 * FindQuery with its collection, filter, projection, sort, skip and limit, and throws when a
 * script has no readable find.
 */
package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.query.FindQuery;

/**
 * The find command of a query script, as the collection tab reads it into its query.
 */
class FindScriptParserTest {

    @Test
    void readsFilterProjectionAndCursorMethods() throws Exception {
        // A use statement before the call and a line break inside the chain are both accepted.
        FindQuery query = FindScriptParser.parseScript("use test;\n"
                + "db.getCollection(\"orders\").find({status: \"A\"}, {item: 1})\n"
                + "   .sort({qty: -1}).skip(10).limit(5)");
        assertEquals("orders", query.getCollectionName());
        assertEquals(new Document("status", "A"), query.getFilter());
        assertEquals(new Document("item", 1), query.getProjection());
        assertEquals(new Document("qty", -1), query.getSort());
        assertEquals(10, query.getSkip());
        assertEquals(5, query.getLimit());
    }

    @Test
    void takesTheFirstFindAndRefusesScriptsWithout() throws Exception {
        // The count call before and the second find after are passed over: users and its limit of
        // 3 come from the first find.
        FindQuery query = FindScriptParser.parseScript("db.users.count(); db.users.find().limit(3); db.other.find()");
        assertEquals("users", query.getCollectionName());
        assertEquals(3, query.getLimit());

        assertThrows(Exception.class, () -> FindScriptParser.parseScript("db.users.count()"));
        assertThrows(Exception.class, () -> FindScriptParser.parseScript("db.users.find({"));
    }
}
