/*
 * Plan-view step for a TEXT_MATCH stage, titled "Text" over "match". Its access is reported as
 * sequential by default.
 */
package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a TEXT_MATCH stage.
 */
public class TextMatchSnippet extends PlanNode {

    public TextMatchSnippet(t3.utils.n.explain.TextMatchStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Text\nmatch";
    }
}
