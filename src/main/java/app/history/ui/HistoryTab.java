package app.history.ui;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import vault.store.StoreException;
import t3.utils.state.TabState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * Collection history tab
 */
public class HistoryTab extends TabState {

    public HistoryTab() {
    }

    /**
     * Rebuilds the tab from a persisted data map handled by the superclass.
     */
    public HistoryTab(Map data) {
        super(data);
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public String getType() {
        return "CollectionHistoryTab";
    }

    /**
     * Wraps the checked StoreException and TimeoutException thrown while building the view in a
     * RuntimeException, so createStateful can keep the unchecked signature.
     */
    public CollectionHistoryTab createView(TabContext context) {
        try {
            return new CollectionHistoryTab(this, context);
        } catch (StoreException | TimeoutException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Stateful createStateful(TabContext context) {
        return createView(context);
    }
}
