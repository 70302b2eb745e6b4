/*
 * Models a collection scan stage. The constructor reads the direction and docsExamined from the
 * stage document, then estimates the bytes read from collection statistics through StatsSource. A
 * single collection scan snippet, plus any inherited filter snippet, makes up its children.
 */
package t3.utils.n.explain;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import app.utils.DocumentUtils;
import t3.utils.plan.PlanNode;
import t3.utils.plan.explain.snippets.CollectionScanSnippet;

public class CollectionScanNode extends FilterableNode implements StatsSource {
    private final String direction;
    private final long docsExamined;
    private final long estimatedBytes;
    private final String displayName;

    public CollectionScanNode(t3.utils.plan.ExplainContext context, Document stageDocument) {
        super(context, stageDocument);

        this.displayName = context.getQualifiedName();
        this.direction = this.getStageDocument().getString("direction");
        // A missing docsExamined gives -1, which estimateBytes turns into -1 as well, meaning the
        // byte estimate is unknown.
        this.docsExamined = ((Number) DocumentUtils.getByPath(this.getStageDocument(), List.of("docsExamined"), Number.class, -1)).longValue();
        this.estimatedBytes = this.estimateBytes(context.getDatabaseName(), context.getCollectionName(), this.docsExamined);
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public boolean isForward() {
        // A missing direction counts as forward; any value other than "forward" is treated as
        // backward.
        return this.direction == null || this.direction.equals("forward");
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
        // Returns a mutable list because FilterableNode may prepend a filter snippet to it.
        return Lists.newArrayList(new PlanNode[]{new CollectionScanSnippet(this)});
    }
}
