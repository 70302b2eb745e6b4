/*
 * Saved-state type for the Map-Reduce options tab: it reports its type name and version 1, and
 * turns a restored state into a new MapReduceOptionsTab bound to this state and the given tab
 * context.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.TabState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

public class OptionsTabType extends TabState {

    public OptionsTabType() {}

    public OptionsTabType(Map settings) {
        super(settings);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "OptionsTab";
    }

    @Override
    public Stateful createStateful(TabContext tc) {
        return createTab(tc);
    }

    public MapReduceOptionsTab createTab(TabContext tc) {
        return new MapReduceOptionsTab(this, tc);
    }

}
