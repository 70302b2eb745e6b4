package t3.utils.plan;

import org.bson.Document;

/**
 * Stage known by the key it was found under rather than by a "stage" name, such as an
 * aggregation stage ("$cursor", "$match", ...).
 */
public abstract class NamedPlanNode extends DocumentStage {

    private final String field;

    protected NamedPlanNode(ExplainContext context, String field, Document stageDocument) {
        super(context, stageDocument);
        this.field = field;
        setLabel(field);
    }

    public String getField() {
        return field;
    }
}
