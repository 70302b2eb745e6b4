package t3.utils.plan.explain.snippets;

import t3.utils.n.explain.UnknownStage;
import t3.utils.plan.PlanNode;

/**
 * Step of a stage the plan view has no picture for; the title is the stage's name.
 */
public class UnknownStageSnippet extends PlanNode {

    public UnknownStageSnippet(UnknownStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        final String label = getExecutionStage().getLabel();
        return label.isEmpty() ? "Unknown\nstage" : label;
    }
}
