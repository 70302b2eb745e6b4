/*
 * Plan-view step for a SORT_KEY_GENERATOR stage, titled "Sort key" over "generator". It has no I/O
 * target.
 */
package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a SORT_KEY_GENERATOR stage.
 */
public class SortKeyGeneratorSnippet extends PlanNode {

    public SortKeyGeneratorSnippet(t3.utils.n.explain.SortKeyGeneratorStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Sort key\ngenerator";
    }
}
