package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.state.TabState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * The Class AggregationStageResults.
 */
public class AggregationStageResults extends TabState {

    /**
     * The Constant INPUT_WEIGHT_KEY.
     */
    private static final String INPUT_WEIGHT_KEY = "inputWeight";

    /**
     * The Constant OUTPUT_WEIGHT_KEY.
     */
    private static final String OUTPUT_WEIGHT_KEY = "outputWeight";

    /**
     * The Constant EXPAND_STATE_KEY.
     */
    private static final String EXPAND_STATE_KEY = "expandState";

    /**
     * The Constant HORIZONTAL_RESULTS_SPLIT_KEY.
     */
    private static final String HORIZONTAL_RESULTS_SPLIT_KEY = "horizontalResultsSplit";

    /**
     * The Constructor.
     */
    public AggregationStageResults() {
        super();
    }

    /**
     * The Constructor.
     *
     * @param map the map
     */
    public AggregationStageResults(Map map) {
        // Restores the node from a stored map through the base class.
        super(map);
    }

    @Override
    public int getVersion() {
        // The state version is fixed at 1.
        return 1;
    }

    @Override
    public String getType() {
        // A fixed string is used rather than the class name, so renaming the class leaves this
        // type value unchanged.
        return "AggregationStageResults";
    }

    /**
     * Creates the view for this state.
     *
     * @param context the tab context
     * @return the aggregation stage panel
     */
    public AggregationStagePanel createView(TabContext context) {
        return new AggregationStagePanel(this, context);
    }

    @Override
    public Stateful createStateful(TabContext context) {
        // Delegates to createView, so callers that only know the base type get the same panel.
        return createView(context);
    }
}
