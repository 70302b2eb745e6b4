package t3.utils.plan.explain.snippets;

import t3.utils.n.explain.CollectionScanNode;
import t3.utils.plan.PlanGroup;
import t3.utils.plan.PlanNode;
import t3.utils.plan.explain.stages.groups.FlatGroup;

/**
 * Step of a COLLSCAN stage: the collection is read in order, document by document.
 */
public class CollectionScanSnippet extends PlanNode {

    private final CollectionScanNode stage;

    public CollectionScanSnippet(CollectionScanNode stage) {
        super(stage);
        this.stage = stage;
    }

    @Override
    public String getTitle() {
        return "Collection\nscan";
    }

    /**
     * The collection, with the documents examined and their estimated size.
     */
    @Override
    public PlanGroup getIoTarget() {
        return new FlatGroup(stage.getDisplayName(), stage.getNeedYield(), stage.getEstimatedBytes());
    }
}
