/*
 * Persisted tab state that reports its type as "FinalizeTab" at version 1 and, when restored,
 * builds a FinalizeFunctionTab from itself and the given context.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

public class FinalizeTab extends t3.utils.state.TabState {
  public FinalizeTab() {
    super();
  }
  
  public FinalizeTab(final Map map) {
    super(map);
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "FinalizeTab";
  }
  
  public FinalizeFunctionTab createFinalizeState(final t3.utils.state.TabContext contextP) {
    return new FinalizeFunctionTab(this, contextP);
  }

  /**
   * Restoring goes through createFinalizeState, so both paths build the tab the same way.
   */
  @Override
  public t3.utils.state.Stateful restore(final t3.utils.state.TabContext contextP) {
    return this.createFinalizeState(contextP);
  }
}
