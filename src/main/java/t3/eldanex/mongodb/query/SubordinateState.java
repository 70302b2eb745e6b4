package t3.eldanex.mongodb.query;

import t3.utils.state.ComponentState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * The saved state of a query builder's sort (see {@link SortContainer#getState}); it rebuilds the
 * sort.
 */
public class SubordinateState extends ComponentState {

  @Override
  public Stateful createView(TabContext context) {
    return new SortContainer(this, context);
  }
}
