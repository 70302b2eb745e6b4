package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a GEO_NEAR_2D stage: a search around a point of a 2d index.
 */
public class CollectionSnippet extends PlanNode {

    public CollectionSnippet(t3.utils.n.explain.CollectionNode stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Geo near\n2D";
    }
}
