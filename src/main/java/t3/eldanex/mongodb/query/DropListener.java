package t3.eldanex.mongodb.query;

import t3.utils.state.Stateful;
import t3.utils.state.SubordinateState;
import t3.utils.state.TabContext;

/**
 * The saved state of a query builder: the states of its query, projection and sort; it rebuilds
 * the builder.
 */
public class DropListener extends SubordinateState {

  /** Saves the part's state in this one, under the part's class name. */
  public void add(Stateful part) {
    saveChild(part);
  }

  @Override
  public Stateful createView(TabContext context) {
    return new VisualQueryBuilder(this, context);
  }
}
