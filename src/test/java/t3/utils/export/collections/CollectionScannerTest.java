/*
 * Scans four parsed JSON documents in which n is a string three times and an integer once. It then
 * checks the type weights and the SQL column type that come from the scanned schema.
 */
package t3.utils.export.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import app.utils.document.RootNode;
import app.veltavio.tosql.SqlType;
import t3.utils.export.SqlColumnMapping;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.transfer.pipeline.source.DocumentSource;

/**
 * A scan counts the types each field was met with, and the SQL column of a field takes the type
 * met most often.
 */
class CollectionScannerTest {

    @Test
    void theColumnTypeFollowsTheTypeMetMostOften() throws Exception {
        JsonParser parser = new JsonParser();
        List<RootNode> documents = List.of(parser.parse("{\"n\": \"a\"}", false), parser.parse("{\"n\": 1}", false),
                parser.parse("{\"n\": \"b\"}", false), parser.parse("{\"n\": \"c\"}", false));
        AtomicReference<RootNode> scanned = new AtomicReference<>();
        // The callback keeps the schema root it is given, and get() is called on the scan's result
        // before that root is read.
        new CollectionScanner().scan(new DocumentSource(documents), (schema, parent, depth) -> scanned.set(schema), null).get();

        // The weights are sorted heaviest first: STRING is met in 3 of 4 documents, giving 0.75,
        // and the integer in 1 of 4, giving 0.25.
        List<Map.Entry<FieldType, Double>> weights = SqlColumnMapping.getWeightedTypes(scanned.get().findChild("n"));
        assertEquals(FieldType.STRING, weights.get(0).getKey());
        assertEquals(0.75, weights.get(0).getValue());
        assertEquals(0.25, weights.get(1).getValue());
        // The column type is the recommended SQL type for STRING, the type with the largest
        // weight.
        assertEquals(SqlType.getRecommendedSqlTypeForFieldType(FieldType.STRING),
                new SqlColumnMapping(scanned.get().findChild("n")).type);
    }
}
