/*
 * Tests FindCommand and AggregateCommand, which read the command documents the server receives
 * into typed getters. The find test shows that absent numeric fields give defaults, with skip 0
 * and an empty batch size, and that present fields come back as values or Optionals. maxTimeMS is
 * written as the integer 100 yet returned as Optional.of(100L), and the string hint comes back as
 * a BsonString. The aggregate test shows that the pipeline stages and the remaining options are
 * kept apart.
 */
package t3.utils.shell.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.bson.BsonString;
import org.bson.Document;
import org.junit.jupiter.api.Test;

class FindCommandTest {

    @Test
    void readsTheServersFindCommand() {
        FindCommand find = new FindCommand("shop", Document.parse(
                "{find: 'orders', filter: {a: 1}, sort: {b: -1}, limit: 5, maxTimeMS: 100, hint: 'a_1'}"));

        assertEquals("orders", find.getCollection());
        assertEquals(new Document("a", 1), find.getFilter());
        assertEquals(5, find.getLimit());
        // No skip is given, so getSkip returns 0, while an absent batch size gives an empty
        // Optional.
        assertEquals(0, find.getSkip());
        assertEquals(Optional.of(100L), find.getMaxTimeMs());
        assertEquals(Optional.of(new BsonString("a_1")), find.getHint());
        assertTrue(find.getBatchSize().isEmpty());
    }

    @Test
    void anAggregateKeepsItsOptionsApartFromThePipeline() {
        AggregateCommand aggregate = new AggregateCommand("shop", Document.parse(
                "{aggregate: 'orders', pipeline: [{$match: {a: 1}}], allowDiskUse: true}"));

        assertEquals(List.of(new Document("$match", new Document("a", 1))), aggregate.getStages());
        // The options hold allowDiskUse alone, without the aggregate name or the pipeline.
        assertEquals(new Document("allowDiskUse", true), aggregate.getOptions());
    }
}
