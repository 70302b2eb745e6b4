package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.ShardingFilterSnippet;

/**
 * SHARDING_FILTER stage, with a single sharding filter snippet as its child.
 */
public class ShardingFilterStage extends t3.utils.plan.DocumentStage {
    public ShardingFilterStage(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
    }

    @Override
    public List buildChildStages() {
        return List.of(new ShardingFilterSnippet(this));
    }
}
