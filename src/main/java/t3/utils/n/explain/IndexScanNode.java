/*
 * Models an index scan. The constructor reads indexName, direction and keysExamined, and builds a
 * display name by joining the qualified name and the index name with a dot. It then estimates
 * index bytes via StatsSource from the size of that named index.
 */
package t3.utils.n.explain;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import app.utils.DocumentUtils;
import t3.utils.plan.PlanNode;
import t3.utils.plan.explain.snippets.IndexScanSnippet;

public class IndexScanNode extends FilterableNode implements StatsSource {
    private final String direction;
    private final long keysExamined;
    private final long indexBytes;
    private final String displayName;

    public IndexScanNode(t3.utils.plan.ExplainContext context, Document stageDocument) {
        super(context, stageDocument);

        String indexName = this.getStageDocument().getString("indexName");

        // For qualified name "a.b" and index "k_1" this gives "a.b.k_1"; a missing indexName is
        // formatted as "null".
        this.displayName = String.format("%s.%s", context.getQualifiedName(), indexName);
        this.direction = this.getStageDocument().getString("direction");
        // A missing keysExamined defaults to -1L, which estimateIndexBytes returns unchanged as an
        // unknown estimate.
        this.keysExamined = ((Number) DocumentUtils.getByPath(this.getStageDocument(), List.of("keysExamined"), Number.class, -1L)).longValue();
        this.indexBytes = this.estimateIndexBytes(context.getDatabaseName(), context.getCollectionName(), indexName, this.keysExamined);
    }

    public boolean isForward() {
        // A null direction counts as forward.
        return this.direction == null || this.direction.equals("forward");
    }

    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public long getNeedTime() {
        return this.keysExamined;
    }

    public long getIndexBytes() {
        return this.indexBytes;
    }

    @Override
    protected List buildChildren() {
        // Returns a mutable list so the inherited filter snippet can be prepended.
        return Lists.newArrayList(new PlanNode[]{new IndexScanSnippet(this)});
    }
}
