package t3.utils.plan.explain.snippets;

import t3.utils.n.explain.IndexScanNode;
import t3.utils.plan.PlanGroup;
import t3.utils.plan.PlanNode;
import t3.utils.plan.explain.stages.groups.ListGroup;

/**
 * Step of an IXSCAN stage: a range of an index is read in key order.
 */
public class IndexScanSnippet extends PlanNode {

    private final IndexScanNode stage;

    public IndexScanSnippet(IndexScanNode stage) {
        super(stage);
        this.stage = stage;
    }

    @Override
    public String getTitle() {
        return "Index\nscan";
    }

    /**
     * The index, with the keys examined and their estimated size.
     */
    @Override
    public PlanGroup getIoTarget() {
        return new ListGroup(stage.getDisplayName(), stage.getNeedTime(), stage.getIndexBytes());
    }
}
