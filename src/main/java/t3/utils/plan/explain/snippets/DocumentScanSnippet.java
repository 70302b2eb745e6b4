package t3.utils.plan.explain.snippets;

import t3.utils.n.explain.DocumentScanNode;
import t3.utils.plan.PlanGroup;
import t3.utils.plan.PlanNode;
import t3.utils.plan.explain.stages.groups.FlatGroup;

/**
 * Step of a FETCH stage: the documents its input found are read from the collection, in the
 * input's order rather than the collection's.
 */
public class DocumentScanSnippet extends PlanNode {

    private final DocumentScanNode stage;

    public DocumentScanSnippet(DocumentScanNode stage) {
        super(stage);
        this.stage = stage;
    }

    @Override
    public String getTitle() {
        return "Fetch";
    }

    @Override
    public PlanGroup getIoTarget() {
        return new FlatGroup(stage.getDisplayName(), stage.getNeedYield(), stage.getEstimatedBytes());
    }

    @Override
    public boolean isRandomAccess() {
        return true;
    }
}
