package t3.eldanex.gui.profiler;

import java.util.Map;

import app.eldanex.gui.DataSelectors;
import app.utils.connman.OpenConnection;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * The saved state of a query profiler tab: its connection, database, grouping mode and combo
 * selections, as written by QueryProfilerTab.saveState. Restoring rebuilds the tab from it.
 */
public class AsyncChartLoader extends TabState {

    public AsyncChartLoader() {
        super();
    }

    public AsyncChartLoader(Map map) {
        super(map);
    }

    @Override
    public String getType() {
        return "QueryProfilerTab";
    }

    @Override
    public Stateful restore(TabContext context) {
        return new QueryProfilerTab(this, context);
    }

    /**
     * Saves the connection (a replica set member, when one was picked) and the database chosen in
     * the tab's connection panel; nothing for what the panel has not chosen.
     */
    public void putConnectionPanel(DataSelectors panel) {
        OpenConnection connection = panel.getLiveConnection();
        if (connection != null && connection.getId() != null) {
            put("connectionPanel.connectionId", connection.getId().toString());
        }
        if (panel.getDatabase() != null) {
            put("connectionPanel.database", panel.getDatabase());
        }
    }
}
