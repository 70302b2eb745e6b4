/*
 * Saved-state entry for the aggregation editor: it reports type "AggregationComposite", version 3
 * and the AGGREGATION_EDITOR feature, and builds an AggregationHost from itself and a tab context,
 * which createView also returns.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

public class AggregationFeatureFactory extends SavedState {
    public AggregationFeatureFactory() {
        super();
    }

    public AggregationFeatureFactory(Map entries) {
        super(entries);
    }


    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public String getType() {
        return "AggregationComposite";
    }

    @Override
    public Feature getAppFeature() {
        return Feature.AGGREGATION_EDITOR;
    }


    public AggregationHost createEditor(TabContext context) {
        return new AggregationHost(this, context);
    }

    @Override
    public Stateful createView(TabContext context) {
        return createEditor(context);
    }
}
