/*
 * Saved state for the global scope tab, tagged "ScopeTab" at version 1, the same string as
 * ScopeTab's TYPE_NAME. restore goes through createTab, which builds a ScopeTab from this state
 * and the context's owner.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.TabState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

public class ScopeTabState extends TabState {

    public ScopeTabState() {
    }

    public ScopeTabState(Map map) {
        super(map);
    }

    @Override
    public int getVersion() { return 1; }

    @Override
    public String getType() { return "ScopeTab"; }

    public ScopeTab createTab(TabContext context) {
        return new ScopeTab(this, context);
    }

    // state.SavedState

    @Override
    public Stateful restore(TabContext context) {
        return createTab(context);
    }
}
