/*
 * Tab descriptor for comparison results that registers under the type name CompareResultsTab with
 * order 3, is gated by the compare-and-sync feature, and creates a CompareResultsView for each tab
 * context.
 */
package app.compare2;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;

public class SyncResultsTab extends TabDescriptor {



    @SuppressWarnings("unused")
    public SyncResultsTab() {
        super();
    }

    /**
     * Construct a tab with the passed properties
     *
     * @param properties
     */
    public SyncResultsTab(final Map<String, String> properties) {
        // The properties are copied into a new HashMap, so later changes to the caller's map do
        // not reach this descriptor.
        super(new java.util.HashMap<>(properties));
    }


    @Override
    public int getOrder() {
        return 3;
    }

    @Override
    public String getType() {
        return "CompareResultsTab";
    }

    @Override
    public Feature getAppFeature() {
        return Feature.COMPARE_AND_SYNC;
    }

    public CompareResultsView createTab(TabContext context) {
        return new CompareResultsView(this, context);
    }

    @Override
    public Stateful create(TabContext context) {
        // Delegates to createTab, so both entry points build the same view type.
        return createTab(context);
    }
}
