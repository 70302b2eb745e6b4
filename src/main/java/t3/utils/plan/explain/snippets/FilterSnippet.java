package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a stage's "filter": documents that fail it are dropped.
 */
public class FilterSnippet extends PlanNode {

    public FilterSnippet(t3.utils.n.explain.FilterableNode stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Filter";
    }
}
