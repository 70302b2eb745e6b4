/*
 * Plan-view step for a SKIP stage: a one-row "Skip" box that reads no collection or index.
 */
package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a SKIP stage.
 */
public class SkipSnippet extends PlanNode {

    public SkipSnippet(t3.utils.n.explain.SkipStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Skip";
    }
}
