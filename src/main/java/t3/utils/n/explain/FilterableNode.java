/*
 * Base for stages that may carry a filter. The constructor reads the optional "filter"
 * sub-document, and buildChildStages places a filter snippet before the subclass's children only
 * when one is present.
 */
package t3.utils.n.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.plan.explain.snippets.FilterSnippet;

public abstract class FilterableNode extends t3.utils.plan.DocumentStage {
    private final Document filter;

    public FilterableNode(t3.utils.plan.ExplainContext context, Document stageDocument) {
        super(context, stageDocument);

        this.filter = this.getStageDocument().get("filter", Document.class);
    }

    /**
     * Implementations must return a mutable list, since add(0, ...) is called on it.
     */
    protected abstract List buildChildren();

    @Override
    public final List buildChildStages() {
        List ch = this.buildChildren();
        if (this.filter != null) {
            ch.add(0, new FilterSnippet(this));
        }

        return ch;
    }
}
