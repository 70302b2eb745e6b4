package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.TextSnippet;

/**
 * TEXT stage, with a single text snippet as its child.
 */
public class TextStage extends t3.utils.plan.DocumentStage {
    public TextStage(t3.utils.plan.ExplainContext context, Document stageDocument) {
        super(context, stageDocument);
    }

    @Override
    public List buildChildStages() {
        return List.of(new TextSnippet(this));
    }
}
