package t3.utils.plan;

import java.util.List;

import org.bson.Document;

/**
 * Stage parsed from a plan stage document: it reads the stage's runtime statistics (present only
 * in "executionStats" output) and parses its input stages ("inputStage", "inputStages") as its
 * children.
 */
public abstract class DocumentStage extends ExecutionStage {

    protected DocumentStage(ExplainContext context, Document stageDocument) {
        super(context, stageDocument);
        setLabel(stageDocument.getString("stage") == null ? "" : stageDocument.getString("stage"));
        setNReturned(statistic(stageDocument, "nReturned"));
        setExecutionTimeMillis(statistic(stageDocument, "executionTimeMillisEstimate"));
        setWorks(statistic(stageDocument, "works"));
        setAdvanced(statistic(stageDocument, "advanced"));
        setNeedTime(statistic(stageDocument, "needTime"));
        setNeedYield(statistic(stageDocument, "needYield"));
        setKeysExamined(statistic(stageDocument, "keysExamined"));
        setDocsExamined(statistic(stageDocument, "docsExamined"));

        final Object input = stageDocument.get("inputStage");
        if (input instanceof Document) {
            addChild(ExecutionStage.parse(context, (Document) input));
        }
        final Object inputs = stageDocument.get("inputStages");
        if (inputs instanceof List) {
            for (Object stage : (List<?>) inputs) {
                if (stage instanceof Document) {
                    addChild(ExecutionStage.parse(context, (Document) stage));
                }
            }
        }
    }

    /**
     * The numeric value of key, or -1 when the document has none.
     */
    private static long statistic(Document stageDocument, String key) {
        final Object value = stageDocument.get(key);
        return value instanceof Number ? ((Number) value).longValue() : -1;
    }
}
