package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.CountScanSnippet;

/**
 * COUNT_SCAN stage, with a single count scan snippet as its child.
 */
public class CountScanStage extends t3.utils.plan.DocumentStage {
    public CountScanStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new CountScanSnippet(this));
    }
}
