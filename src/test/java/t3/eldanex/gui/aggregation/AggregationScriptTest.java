/*
 * Feeds mongo shell scripts to AggregationScript and checks what parsePipeline and buildQuery give
 * back. parsePipeline yields an AggregationPipeline named after the collection, with its
 * PipelineStage list and options map. buildQuery yields an AggregateQuery holding only the enabled
 * stages as documents. The last test expects an IllegalStateException for a script with no
 * aggregate call or with two, a ScriptException for two operators in one stage, and a message
 * starting "Syntax errors" for an unfinished script.
 */
package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.json.JsonParseException2;
import t3.utils.query.AggregateQuery;

/**
 * A saved aggregation query is read back from the mongo shell script that the aggregation editor
 * writes: its collection, its stages (with names and disabled stages) and its options.
 */
class AggregationScriptTest {

    @Test
    void readsCollectionStagesNamesAndOptionsOfTheEditorScript() throws Exception {
        // Written as the editor writes it: one object per stage, a "// _NAME:" comment after
        // $group that becomes the stage name, a trailing comma after the last stage, and an
        // options object after the array.
        String script = "db.getCollection(\"orders\").aggregate(\n    [\n"
                + "        {\n            $match: { status: \"A\" }\n        },\n"
                + "        {\n            $group: // _NAME: Totals\n            { _id: \"$cust\", total: { $sum: \"$amount\" } }\n        },\n"
                + "    ],\n    { allowDiskUse: true }\n);\n";

        AggregationPipeline pipeline = new AggregationScript(script, "orders").parsePipeline();

        assertEquals("orders", pipeline.getName());
        List<PipelineStage> stages = pipeline.getStages();
        assertEquals(2, stages.size());
        assertEquals("$match", stages.get(0).getOperator());
        // The specification is the source text of the stage body, unquoted keys and spacing
        // included, not a reformatted JSON string.
        assertEquals("{ status: \"A\" }", stages.get(0).getSpecification());
        assertEquals("$group", stages.get(1).getOperator());
        assertEquals("Totals", stages.get(1).getName());
        assertEquals("{ _id: \"$cust\", total: { $sum: \"$amount\" } }", stages.get(1).getSpecification());
        assertEquals(Boolean.TRUE, pipeline.getOptions().get("allowDiskUse"));
    }

    @Test
    void putsDisabledStagesBackAtTheirPlaceAndLeavesThemOutOfTheQuery() throws Exception {
        // The disabled-stages option lists each disabled stage with its place and source; "stage:
        // 2" is read as the second place, so $sort lands at index 1, between $match and $limit.
        String script = "db.sales.aggregate([ { $match: { a: 1 } }, { $limit: 5 } ],"
                + " { __3tsoftwarelabs_disabled_aggregation_stages: [ { stage: 2, source: { $sort: { a: -1 } } } ] })";

        AggregationScript aggregation = new AggregationScript(script, "sales");
        AggregationPipeline pipeline = aggregation.parsePipeline();

        assertEquals("sales", pipeline.getName());
        assertEquals(List.of("$match", "$sort", "$limit"), pipeline.getStages().stream().map(PipelineStage::getOperator).toList());
        assertFalse(pipeline.getStages().get(1).isEnabled());
        // The disabled-stages key is taken out of the options map once its stages are put back
        // into the list.
        assertFalse(pipeline.getOptions().containsKey(AggregationScript.DISABLED_STAGES_KEY));

        AggregateQuery query = new AggregationScript(script, "sales").buildQuery();
        // The disabled $sort is left out: only the two enabled stages become documents, in script
        // order.
        assertEquals(List.of(new Document("$match", new Document("a", 1)), new Document("$limit", 5)), query.getStages());
    }

    @Test
    void aStageThatIsNotValidJsonIsReportedInsteadOfLeftOut() {
        // "1 + 2" is valid script but not JSON, so buildQuery must throw rather than return a
        // query with only the $limit stage.
        assertThrows(JsonParseException2.class,
                () -> new AggregationScript("db.sales.aggregate([ { $match: { a: 1 + 2 } }, { $limit: 5 } ])", "sales").buildQuery());
    }

    @Test
    void readsAPipelineVariableWhenTheScriptHasNoAggregateCommand() throws Exception {
        // The one-argument constructor gives no collection name, and the script has no db call to
        // name one, so the pipeline gets the default name.
        AggregationPipeline pipeline = new AggregationScript("var pipeline = [ { $limit: 3 } ]").parsePipeline();

        assertEquals("__default_collection__", pipeline.getName());
        assertEquals("$limit", pipeline.getStages().get(0).getOperator());
        assertTrue(pipeline.getStages().get(0).isEnabled());
    }

    @Test
    void refusesScriptsWithoutExactlyOneValidAggregation() {
        assertThrows(IllegalStateException.class, () -> new AggregationScript("db.a.find({})").parsePipeline());
        assertThrows(IllegalStateException.class,
                () -> new AggregationScript("db.a.aggregate([]);\ndb.b.aggregate([]);").parsePipeline());
        // A stage object must hold exactly one operator; two keys in one object are refused.
        assertThrows(ScriptException.class, () -> new AggregationScript("db.a.aggregate([ { $match: {}, $sort: {} } ])").parsePipeline());
        // Any exception type is accepted here; only the start of the message is checked.
        Exception syntax = assertThrows(Exception.class, () -> new AggregationScript("db.a.aggregate([ { $match: ").parsePipeline());
        assertTrue(syntax.getMessage().startsWith("Syntax errors"));
    }
}
