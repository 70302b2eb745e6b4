/*
 * Plan-view step for a PROJECTION stage: a one-row "Projection" box with the inherited duration
 * and examined count.
 */
package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a PROJECTION stage.
 */
public class ProjectionStageSnippet extends PlanNode {

    public ProjectionStageSnippet(t3.utils.n.explain.ProjectionStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Projection";
    }
}
