/*
 * Models a scan of the "_id_" index. The constructor reads docsExamined, which is -1 when absent,
 * and estimates the index bytes touched by scaling that index's per-entry size from collection
 * statistics. A single snippet renders the stage.
 */
package t3.utils.n.explain;

import java.util.List;

import app.utils.DocumentUtils;
import t3.utils.plan.explain.snippets.IdIndexScanSnippet;

public class IdIndexScanNode extends t3.utils.plan.DocumentStage implements StatsSource {
    private final long docsExamined;
    private final long estimatedBytes;
    private final String displayName;

    public IdIndexScanNode(t3.utils.plan.ExplainContext context, org.bson.Document stageDocument) {
        super(context, stageDocument);

        this.displayName = context.getQualifiedName();
        this.docsExamined = ((Number) DocumentUtils.getByPath(this.getStageDocument(), List.of("docsExamined"), Number.class, -1)).longValue();
        // estimateIndexBytes returns counts of zero or below unchanged, so an absent docsExamined
        // keeps the estimate at -1.
        this.estimatedBytes = this.estimateIndexBytes(context.getDatabaseName(), context.getCollectionName(), "_id_", this.docsExamined);
    }

    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public long getNeedYield() {
        return this.docsExamined;
    }

    public long getEstimatedBytes() {
        return this.estimatedBytes;
    }

    @Override
    public List buildChildStages() {
        // An immutable list is enough here because this class does not extend FilterableNode, so
        // nothing is inserted into it.
        return List.of(new IdIndexScanSnippet(this));
    }
}
