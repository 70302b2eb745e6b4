/*
 * Tests AggregateQueryRedirect, which turns a parsed AggregateCommand into an AggregateQuery that
 * can be run directly. The first test checks that allowDiskUse, the cursor's batchSize, maxTimeMS,
 * the collation and the hint are moved from the command document onto the query's options and
 * hint. The second shows that the collation is checked when the redirect is constructed, so a bad
 * value fails right away instead of when the query runs. The first three constructor arguments are
 * null in both tests, so neither conversion needs them.
 */
package t3.utils.query.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.BsonString;
import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.CollationParseException;
import t3.utils.query.AggregateQuery;
import t3.utils.shell.model.AggregateCommand;

/**
 * An aggregate that the shell could not run is redirected to a query with the command's stages,
 * options and hint.
 */
class AggregateQueryRedirectTest {

    @Test
    void theRedirectRunsTheCommandsPipelineWithItsOptions() {
        // The command document is what the shell would send for db.orders.aggregate with these
        // options, and each option is checked below on the query.
        Document command = new Document("aggregate", "orders")
                .append("pipeline", List.of(new Document("$match", new Document("qty", 1))))
                .append("allowDiskUse", true)
                .append("cursor", new Document("batchSize", 5))
                .append("maxTimeMS", 1000)
                .append("collation", new Document("locale", "fr"))
                .append("hint", "qty_1");
        AggregateQueryRedirect redirect = new AggregateQueryRedirect(null, null, null,
                new AggregateCommand("shop", command));

        AggregateQuery query = redirect.getAggregateQuery();
        assertTrue(query.getOptions().getAllowDiskUse());
        // The batch size comes from the nested cursor document of the command, not from a
        // top-level field.
        assertEquals(5, query.getOptions().getBatchSize());
        assertEquals(1000, query.getOptions().getMaxTime(TimeUnit.MILLISECONDS));
        assertEquals("fr", query.getOptions().getCollation().getLocale());
        // The hint is given as a plain string and becomes a BsonString on the query.
        assertEquals(new BsonString("qty_1"), query.getHint());
    }

    @Test
    void anInvalidCollationIsACollationError() {
        Document command = new Document("aggregate", "orders").append("pipeline", List.of())
                .append("collation", new Document("locale", "fr").append("caseFirst", "sideways"));

        assertThrows(CollationParseException.class,
                () -> new AggregateQueryRedirect(null, null, null, new AggregateCommand("shop", command)));
    }
}
