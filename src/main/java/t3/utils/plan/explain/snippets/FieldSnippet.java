package t3.utils.plan.explain.snippets;

import t3.utils.n.explain.FieldStageNode;
import t3.utils.plan.PlanNode;

/**
 * Step of a stage known by its key, such as an aggregation stage; the title is that name.
 */
public class FieldSnippet extends PlanNode {

    private final String name;

    public FieldSnippet(String name, FieldStageNode stage) {
        super(stage);
        this.name = name;
    }

    @Override
    public String getTitle() {
        return name;
    }
}
