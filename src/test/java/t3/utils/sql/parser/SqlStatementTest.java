/*
 * Tests SQL scripts from the SQL query tab. Each statement is parsed into a FindQuery or an
 * AggregateQuery, which is then run against an in-memory server holding four orders. run picks the
 * statement at a caret offset, binds it to the connection and database "shop" as the tab does,
 * reads every document from the cursor and closes it. The other tests check how conditions become
 * filters, code generation for LIKE, and how statements and error offsets are found in the text.
 * One order has no city, which the null checks and field counts rely on.
 */
package t3.utils.sql.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.codegen.python.PythonGenerator;
import t3.utils.parsing.SqlParseException;
import t3.utils.query.AggregateQuery;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;

/**
 * SQL statements of the SQL query tab, read from the editor text and run against an in-memory
 * server the way the tab binds them (its connection and database).
 */
class SqlStatementTest {

    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // Two orders for pens with qty 5 in Oslo and qty 9 in Rome, ink with qty 1 in Rome, and a
        // pad with qty 3 and no city.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("item", "pen").append("qty", 5).append("city", "Oslo"),
                new Document("item", "ink").append("qty", 1).append("city", "Rome"),
                new Document("item", "pen").append("qty", 9).append("city", "Rome"),
                new Document("item", "pad").append("qty", 3)));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /**
     * Parsing needs no connection, and the connection and database are bound only after the
     * statement's query is made.
     */
    private List<Document> run(String script, int caret) throws SqlParseException {
        CursorQuery query = SqlScript.parse(script).statementAt(caret).getQuery();
        query.setConnection(connection);
        query.setDatabaseName("shop");
        List<Document> documents = new ArrayList<>();
        // Every document is read until the cursor is used up, and then the cursor is closed, so
        // each result is complete.
        while (query.hasNext()) {
            documents.add(query.nextDocument());
        }
        query.closeCursor();
        return documents;
    }

    @Test
    void runsTheSelectStatementAtTheCaret() throws SqlParseException {
        String script = "select * from orders;\nselect item, qty from orders where qty > 2 and city is not null order by qty desc limit 5;";
        // The caret is three characters from the end, inside the second statement. Its filter
        // keeps qty > 2 with a city, the two pens, which drops the ink for its qty and the pad for
        // its missing city. Sorted by qty descending and projected to item and qty, this gives 9
        // then 5.
        List<Document> documents = run(script, script.length() - 3);
        assertEquals(List.of(new Document("item", "pen").append("qty", 9), new Document("item", "pen").append("qty", 5)), documents);
    }

    @Test
    void groupingRunsAsAnAggregation() throws SqlParseException {
        String sql = "select item, count(*) as n, sum(qty) as total from orders group by item order by item";
        // GROUP BY turns the statement into an AggregateQuery instead of a find.
        assertInstanceOf(AggregateQuery.class, SqlScript.parse(sql).statementAt(0).getQuery());
        // The pens give n 2 and total 5 + 9 = 14, and the groups come out sorted by item.
        assertEquals(List.of(
                new Document("item", "ink").append("n", 1).append("total", 1),
                new Document("item", "pad").append("n", 1).append("total", 3),
                new Document("item", "pen").append("n", 2).append("total", 14)), run(sql, 0));
    }

    /** COUNT of a field counts the documents where it is set: three of the four orders have a city. */
    @Test
    void countOfAFieldCountsTheDocumentsWhereItIsSet() throws SqlParseException {
        assertEquals(List.of(new Document("n", 3)), run("select count(city) as n from orders", 0));
    }

    /** ORDER BY may name a selected item by its alias or by its field, and a group key that is not selected. */
    @Test
    void orderByNamesAnAliasOrTheFieldOfARenamedItem() throws SqlParseException {
        // Ordering by the alias q sorts the renamed qty values 9, 5, 3, 1.
        assertEquals(List.of(new Document("q", 9), new Document("q", 5), new Document("q", 3), new Document("q", 1)),
                run("select qty as q from orders order by q desc", 0));
        assertEquals(List.of(new Document("i", "pen"), new Document("i", "pad"), new Document("i", "ink")),
                run("select distinct item as i from orders order by item desc", 0));
        // The cities in descending order are Rome with 2 orders, Oslo with 1, and the pad's
        // missing city with 1.
        assertEquals(List.of(new Document("n", 2), new Document("n", 1), new Document("n", 1)),
                run("select count(*) as n from orders group by city order by city desc", 0));
    }

    /** The Query Code of a LIKE writes the regular expression as the language writes one. */
    @Test
    void theQueryCodeOfALikeIsARegularExpression() throws SqlParseException {
        CursorQuery query = SqlScript.parse("select * from orders where item like 'p%'").statementAt(0).getQuery();
        query.setDatabaseName("shop");
        String code = new PythonGenerator().generateCode(query);
        // The LIKE pattern p% becomes an anchored expression in which the literal p is quoted
        // between \Q and \E and % becomes .*, and the backslashes are doubled in the generated
        // code.
        assertTrue(code.contains("find({\"item\": Regex(\"^\\\\Qp\\\\E.*$\", \"\")})"), code);
    }

    @Test
    void conditionsTranslateToFilters() throws SqlParseException {
        // A collection name in square brackets may hold a space, and the three conditions joined
        // by OR make three branches of $or.
        FindQuery query = (FindQuery) SqlScript.parse(
                "select * from [my orders] where item like 'p_n%' or not (qty between 2 and 4) or city in ('Oslo', 'Rome')")
                .statementAt(0).getQuery();
        assertEquals("my orders", query.getCollectionName());
        assertEquals(3, ((List<?>) query.getFilter().get("$or")).size());
        // p_n matches pen, and qty < 2 matches the ink, so the names follow insertion order: pen,
        // ink, pen.
        assertEquals(List.of("pen", "ink", "pen"), names(run("select item from orders where item like 'p_n' or qty < 2", 0)));
        // The dot of a LIKE pattern is no regular-expression wildcard.
        assertEquals(List.of(), run("select * from orders where item like 'p.n'", 0));
    }

    @Test
    void statementsAreFoundByOffsetAndErrorsByPlace() throws SqlParseException {
        // The semicolon in the line comment and the one inside the bracketed name [u;] do not end
        // a statement, so the script holds exactly two statements.
        SqlScript script = SqlScript.parse("select a from t; -- note; not a statement\n  select b from [u;] ");
        assertEquals(2, script.size());
        assertEquals("select a from t", script.statementAt(0).getSql());
        // "select a from t;" is 16 characters long, so offset 16, just past its semicolon, still
        // finds the first statement.
        assertEquals("select a from t", script.statementAt(16).getSql());
        SqlParseException error = assertThrows(SqlParseException.class,
                () -> SqlScript.parse("select * from t;\nselect * from u where qty >"));
        // The second statement ends after ">", so the error is placed at the very end of the text,
        // at an offset equal to its length.
        assertEquals("select * from t;\nselect * from u where qty >".length(), error.getOffset());
        // A script holding only a comment has no statements.
        assertEquals(0, SqlScript.parse(" -- nothing\n").size());
    }

    private static List<String> names(List<Document> documents) {
        List<String> names = new ArrayList<>();
        documents.forEach(document -> names.add(document.getString("item")));
        return names;
    }
}
