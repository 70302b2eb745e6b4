package t3.eldanex.mongodb.query;

import java.util.Map;

import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * The saved state of a {@link QueryGroup}: its glue ("glue", the operator's internal name), its
 * members and its operator combo. Registered as the factory that rebuilds groups.
 */
public class GroupState extends TabState {

  public GroupState() {
    super();
  }

  public GroupState(Map params) {
    super(params);
  }

  @Override
  public String getType() {
    return "GroupState";
  }

  /** The saved operator; AND when none is saved. */
  public LogicalOp getGlue() {
    String glue = get("glue");
    for (LogicalOp op : LogicalOp.values()) {
      if (op.getInternalName().equals(glue)) {
        return op;
      }
    }
    return LogicalOp.AND;
  }

  /**
   * Rebuilds the group from the state being restored (this one when no other is).
   */
  @Override
  public Stateful createView(TabContext context) {
    SavedState current = Stateful.getCurrentSection();
    return new QueryGroup(current == null || current == this ? this : new GroupState(current.getParams()), context);
  }
}
