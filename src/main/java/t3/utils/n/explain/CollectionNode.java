/*
 * Wraps a filterable stage whose own child is a single collection snippet. The constructor stores
 * the context's qualified name as the namespace.
 */
package t3.utils.n.explain;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.PlanNode;
import t3.utils.plan.explain.snippets.CollectionSnippet;

public class CollectionNode extends FilterableNode {
    private final String namespace;

    public CollectionNode(t3.utils.plan.ExplainContext context, Document doc) {
        super(context, doc);
        this.namespace = context.getQualifiedName();
    }

    public String getNamespace() {
        return this.namespace;
    }

    @Override
    protected List buildChildren() {
        // Returns a mutable list so FilterableNode can insert a filter snippet at index 0, ahead
        // of the collection snippet.
        return Lists.newArrayList(new PlanNode[]{new CollectionSnippet(this)});
    }
}
