package t3.utils.plan.explain.snippets;

import t3.utils.n.explain.IdIndexScanNode;
import t3.utils.plan.PlanGroup;
import t3.utils.plan.PlanNode;
import t3.utils.plan.explain.stages.groups.ListGroup;

/**
 * Step of an IDHACK stage: one document is looked up by its _id in the "_id_" index.
 */
public class IdIndexScanSnippet extends PlanNode {

    private final IdIndexScanNode stage;

    public IdIndexScanSnippet(IdIndexScanNode stage) {
        super(stage);
        this.stage = stage;
    }

    @Override
    public String getTitle() {
        return "_id\nlookup";
    }

    @Override
    public PlanGroup getIoTarget() {
        return new ListGroup(stage.getDisplayName() + "._id_", stage.getNeedYield(), stage.getEstimatedBytes());
    }

    @Override
    public boolean isRandomAccess() {
        return true;
    }
}
