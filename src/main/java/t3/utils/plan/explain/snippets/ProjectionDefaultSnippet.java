/*
 * Plan-view step for a PROJECTION_DEFAULT stage, titled on two rows. It reads no collection or
 * index itself.
 */
package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a PROJECTION_DEFAULT stage.
 */
public class ProjectionDefaultSnippet extends PlanNode {

    public ProjectionDefaultSnippet(t3.utils.n.explain.ProjectionDefaultStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Default\nprojection";
    }
}
