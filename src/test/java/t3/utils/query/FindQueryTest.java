package t3.utils.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class FindQueryTest {

    @Test
    void buildsTheShellChainFromTheQueryTexts() throws Exception {
        FindQuery query = FindQuery.forCollection("shop", "orders")
                .setFilterAndProjectionJson("{status: 'A'}", "{name: 1}")
                .setSortJson("{qty: -1}").setSkip(10).setLimit(5);

        assertEquals("db.getCollection(\"orders\").find({\"status\": \"A\"}, {\"name\": 1})"
                + ".sort({\"qty\": -1}).skip(10).limit(5)", query.toString());
        assertEquals(new Document("status", "A"), query.getFilter());
        assertEquals(10, query.getSkip());
    }

    @Test
    void anOptionOnAnEmptyQueryPutsAnEmptyFindFirst() {
        FindQuery query = FindQuery.forCollection("d", "c").setLimit(3);

        assertTrue(query.firstMethod().isPrimary());
        assertEquals("db.getCollection(\"c\").find({}).limit(3)", query.toString());
    }

    @Test
    void settingAMethodAgainReplacesItInPlace() {
        FindQuery query = FindQuery.forCollection("d", "c").setLimit(3).setSkip(2).setLimit(9);

        assertEquals("db.getCollection(\"c\").find({}).limit(9).skip(2)", query.toString());
        query.setCollation(null);
        assertNull(query.getCollation());
    }

    @Test
    void aCopyHasItsOwnMethods() {
        FindQuery query = FindQuery.forCollection("d", "c").setLimit(3);
        FindQuery copy = (FindQuery) query.copy();
        copy.setLimit(7);

        assertEquals(3, query.getLimit());
        assertEquals(7, copy.getLimit());
    }
}
