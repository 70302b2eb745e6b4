package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of an EOF stage: the query yields nothing, e.g. the collection does not exist.
 */
public class EofSnippet extends PlanNode {

    public EofSnippet(t3.utils.n.explain.EofStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "No\ndocuments";
    }
}
