/*
 * Plan-view step for a MULTI_ITERATOR stage. The newline in its title draws the box's label on two
 * rows.
 */
package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a MULTI_ITERATOR stage.
 */
public class MultiIteratorSnippet extends PlanNode {

    public MultiIteratorSnippet(t3.utils.n.explain.MultiIteratorStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Multi\niterator";
    }
}
