/*
 * Checks that the code generators, looked up by display name, turn one FindQuery into find code
 * for several languages, and that the SQL generator writes a filter, projection, sort and limit as
 * a SELECT statement. The queries are built from shell-style JSON with unquoted keys and single
 * quotes. The SQL cases also cover names that need quoting and operators SQL has no form for, such
 * as regular expressions.
 */
package t3.utils.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import t3.utils.query.FindQuery;

class CodeGeneratorsTest {

    /**
     * Filter on status and qty, projection of name only, sort qty descending, limit 5; every test
     * that calls this gets a new query.
     */
    private static FindQuery query() throws Exception {
        return FindQuery.forCollection("shop", "orders")
                .setFilterAndProjectionJson("{status: 'A', qty: {$gt: 5}}", "{name: 1, _id: 0}")
                .setSortJson("{qty: -1}").setLimit(5);
    }

    @Test
    void writesTheQueryInEveryLanguage() throws Exception {
        FindQuery query = query();

        // Python takes the sort as a list of (field, direction) tuples and writes the JSON with
        // double quotes.
        assertTrue(CodeGenerators.findByName("Python").generateCode(query)
                .contains("collection.find({\"status\": \"A\", \"qty\": {\"$gt\": 5}}, {\"name\": 1, \"_id\": 0})"
                        + ".sort([(\"qty\", -1)]).limit(5)"));
        assertTrue(CodeGenerators.findByName("PHP").generateCode(query)
                .contains("->find(['status' => 'A', 'qty' => ['$gt' => 5]], ['projection' => ['name' => 1, '_id' => 0], "
                        + "'sort' => ['qty' => -1], 'limit' => 5]);"));
        assertTrue(CodeGenerators.findByName("MongoDB Shell").generateCode(query).startsWith("use shop;\n"));
        // A null query yields an empty string, not an exception.
        assertEquals("", CodeGenerators.findByName("Java").generateCode(null));
        // An unknown language name gives null.
        assertNull(CodeGenerators.findByName("COBOL"));
    }

    @Test
    void sqlTurnsTheFilterIntoAWhereClause() throws Exception {
        // Traced: projection {name: 1, _id: 0} selects only name, the two conditions join with
        // AND, $gt 5 becomes > 5, qty: -1 becomes DESC and the limit becomes LIMIT 5.
        assertEquals("SELECT name\nFROM orders\nWHERE status = 'A' AND qty > 5\nORDER BY qty DESC\nLIMIT 5;",
                new SqlGenerator().generateFind(query()));
    }

    @Test
    void sqlDoublesTheQuotesInAQuotedName() throws Exception {
        FindQuery query = FindQuery.forCollection("shop", "my \"orders\"").setFilterJson("{'k\"q': 1}");

        // A name holding a double quote is wrapped in double quotes with each inner quote doubled:
        // my "orders" becomes "my ""orders""", k"q becomes "k""q"; a plain name such as orders
        // stays bare.
        assertEquals("SELECT *\nFROM \"my \"\"orders\"\"\"\nWHERE \"k\"\"q\" = 1;", new SqlGenerator().generateFind(query));
    }

    @Test
    void writesRegularExpressionsAndDatesAsTheLanguagesDo() throws Exception {
        FindQuery query = FindQuery.forCollection("shop", "customers")
                .setFilterAndProjectionJson("{name: /5/i, joined: {$gte: ISODate('2020-10-01T00:00:00Z')}}", null);

        assertTrue(CodeGenerators.findByName("Python").generateCode(query).contains("{\"name\": Regex(\"5\", \"i\"), "));
        assertTrue(CodeGenerators.findByName("PHP").generateCode(query).contains("['name' => new MongoDB\\BSON\\Regex('5', 'i'), "));
        assertTrue(CodeGenerators.findByName("Ruby").generateCode(query).contains("{\"name\" => BSON::Regexp::Raw.new(\"5\", \"i\"), "));
        // The regex turns into a comment followed by 1 = 1, which keeps the AND chain valid; the
        // date becomes an ISO-8601 string literal.
        assertEquals("SELECT *\nFROM customers\nWHERE /* name: $regex has no SQL counterpart */ 1 = 1"
                + " AND joined >= '2020-10-01T00:00:00Z';", new SqlGenerator().generateFind(query));
    }

    @Test
    void sqlWritesARegularExpressionInsideInAsItWritesOneElsewhere() throws Exception {
        // One regex inside $in turns the whole condition into the regex comment; the plain value
        // 'b' is not written either.
        FindQuery query = FindQuery.forCollection("shop", "customers").setFilterJson("{name: {$in: [/^a/, 'b']}}");

        assertEquals("SELECT *\nFROM customers\nWHERE /* name: $regex has no SQL counterpart */ 1 = 1;",
                CodeGenerators.findByName("SQL").generateCode(query));
    }
}
