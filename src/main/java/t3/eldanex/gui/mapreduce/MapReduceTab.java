/*
 * Saved state for a whole map-reduce editor, tagged "MapReduceTab" at version 1 and tied to the
 * MAP_REDUCE feature. Restoring it builds a new MapReduceEditor from this state and the given
 * context.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

public class MapReduceTab extends SavedState {

    public MapReduceTab() {
    }

    public MapReduceTab(Map map) {
        super(map);
    }

    // state.Stateful

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "MapReduceTab";
    }

    @Override
    public Feature getAppFeature() {
        return Feature.MAP_REDUCE;
    }

    public MapReduceEditor createEditor(TabContext context) {
        return new MapReduceEditor(this, context);
    }

    // state.SavedState

    @Override
    public Stateful restore(TabContext context) {
        return createEditor(context);
    }
}
