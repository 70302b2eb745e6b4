package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.eldanex.mongodb.query.panel.MongoQuery;
import t3.utils.completion.QueryMode;

/**
 * The query editors of the collection tab propose the fields of the collection, and the filter
 * editor its operators too.
 */
class QueryCompletionTest {

    @Test
    void editorsProposeFieldsAndTheOperatorsOfTheirKind() {
        List<String> fields = List.of("address", "address.city", "age");
        MongoQuery filter = MongoQuery.create(() -> fields, QueryMode.Find);
        assertEquals(List.of("address", "address.city", "age"), filter.getProposals("a"));
        assertTrue(filter.getProposals("$g").containsAll(List.of("$gt", "$gte", "$geoWithin")));

        MongoQuery sort = MongoQuery.create(() -> fields, QueryMode.Sort);
        assertEquals(List.of(), sort.getProposals("$"));
        assertEquals(List.of("address.city"), sort.getProposals("address."));

        // a disposed editor proposes only the operators
        filter.dispose();
        assertTrue(filter.getProposals("a").isEmpty());
    }
}
