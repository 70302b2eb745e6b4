/*
 * Models a document scan stage. The constructor reads docsExamined from the stage document and
 * multiplies it by the collection's average object size from statistics. The result is the
 * estimated number of bytes, and a single snippet child renders the stage.
 */
package t3.utils.n.explain;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import app.utils.DocumentUtils;
import t3.utils.plan.PlanNode;
import t3.utils.plan.explain.snippets.DocumentScanSnippet;

public class DocumentScanNode extends FilterableNode implements StatsSource {
    private final long docsExamined;
    private final long estimatedBytes;
    private final String displayName;

    public DocumentScanNode(t3.utils.plan.ExplainContext context, Document stageDocument) {
        super(context, stageDocument);

        this.displayName = context.getQualifiedName();
        // The default of -1 marks an absent count, and estimateBytes then also yields -1.
        this.docsExamined = ((Number) DocumentUtils.getByPath(this.getStageDocument(), List.of("docsExamined"), Number.class, -1)).longValue();
        this.estimatedBytes = this.estimateBytes(context.getDatabaseName(), context.getCollectionName(), this.docsExamined);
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
    protected List buildChildren() {
        // Returns a mutable list so a filter snippet can be inserted before this one.
        return Lists.newArrayList(new PlanNode[]{new DocumentScanSnippet(this)});
    }
}
