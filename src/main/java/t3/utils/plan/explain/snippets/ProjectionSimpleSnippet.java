/*
 * Plan-view step for a PROJECTION_SIMPLE stage, titled on two rows. Its duration and examined
 * count come from the stage.
 */
package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a PROJECTION_SIMPLE stage.
 */
public class ProjectionSimpleSnippet extends PlanNode {

    public ProjectionSimpleSnippet(t3.utils.n.explain.ProjectionSimpleStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Simple\nprojection";
    }
}
