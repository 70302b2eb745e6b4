package t3.utils.plan.explain.stages.groups;

import t3.utils.plan.PlanGroup;

/**
 * A collection read by a plan step.
 */
public class FlatGroup extends PlanGroup {

    public FlatGroup(String displayName, long ioCount, long ioBytes) {
        super(displayName, ioCount, ioBytes);
    }

    @Override
    public String getType() {
        return "Collection";
    }
}
