package t3.utils.plan.explain.stages.groups;

import t3.utils.plan.PlanGroup;

/**
 * An index read by a plan step.
 */
public class ListGroup extends PlanGroup {

    public ListGroup(String displayName, long ioCount, long ioBytes) {
        super(displayName, ioCount, ioBytes);
    }

    @Override
    public String getType() {
        return "Index";
    }
}
