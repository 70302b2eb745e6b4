package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * The saved state of a StageEditor: an unfinished rename of the stage. Restoring builds the
 * editor from this state and the context.
 */
public class QueryProfilerAction extends TabState {

    public QueryProfilerAction() {
        super();
    }

    public QueryProfilerAction(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "AggregationStageEditor";
    }

    /**
     * @return the saved value, or the fallback when none was saved
     */
    public <T> T getOrDefault(String key, T fallback) {
        T value = get(key);
        return value != null ? value : fallback;
    }

    @Override
    public Stateful createView(TabContext context) {
        return new StageEditor(this, context);
    }
}
