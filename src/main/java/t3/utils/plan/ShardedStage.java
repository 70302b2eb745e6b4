package t3.utils.plan;

import java.util.List;

import org.bson.Document;

/**
 * Stage of a sharded query (SINGLE_SHARD, SHARD_MERGE, SHARD_MERGE_SORT): besides its own input
 * stages, the plan each shard ran ("shards" entries, executed plan first) is a child.
 */
public abstract class ShardedStage extends DocumentStage {

    protected ShardedStage(ExplainContext context, Document stageDocument) {
        super(context, stageDocument);
        final Object shards = stageDocument.get("shards");
        if (shards instanceof List) {
            for (Object shard : (List<?>) shards) {
                if (!(shard instanceof Document)) {
                    continue;
                }
                Document plan = ((Document) shard).get("executionStages", Document.class);
                if (plan == null) {
                    plan = ((Document) shard).get("winningPlan", Document.class);
                }
                if (plan != null) {
                    addChild(ExecutionStage.parse(context, plan));
                }
            }
        }
    }
}
