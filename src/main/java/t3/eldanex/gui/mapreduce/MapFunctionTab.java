package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.TabState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * Saved state for a map function tab, with type tag "MapFunctionTab". Restoring goes through
 * createEditor and builds a MapTab from this state and the context.
 */
public class MapFunctionTab extends TabState {

    public MapFunctionTab() {
    }

    public MapFunctionTab(Map map) {
        super(map);
    }

    @Override
    public int getVersion() { return 1; }

    @Override
    public String getType() { return "MapFunctionTab"; }

    public MapTab createEditor(TabContext context) {
        return new MapTab(this, context);
    }

    // state.SavedState

    @Override
    public Stateful restore(TabContext context) {
        return createEditor(context);
    }
}
