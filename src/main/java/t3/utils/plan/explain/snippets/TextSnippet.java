package t3.utils.plan.explain.snippets;

import t3.utils.plan.PlanNode;

/**
 * Step of a TEXT stage: a text index search.
 */
public class TextSnippet extends PlanNode {

    public TextSnippet(t3.utils.n.explain.TextStage stage) {
        super(stage);
    }

    @Override
    public String getTitle() {
        return "Text\nsearch";
    }
}
