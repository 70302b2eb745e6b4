package app.eldanex.gui;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import com.mongodb.client.model.Collation;

import app.utils.connman.OpenConnection;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * The collection tab of a collection (views have their own tab): the query bar, the results and
 * the side pane of {@link CollectionTab} on one collection of a connection.
 */
public class DocumentTab extends CollectionTab {

    public DocumentTab(Composite parent, AppWindow appWindow, OpenConnection connection, ContainerTabItem callbacks,
            String databaseName, String collectionName) {
        super(parent, appWindow, connection, callbacks, databaseName, collectionName);
        // the collection's default query, which Set default query says is loaded at each opening
        if (connection != null) {
            restoreDefaultQuery();
        }
    }

    /**
     * Builds the tab from its saved state: the same collection, with the query bar and the loaded
     * saved query as they were (see {@link #restoreState(TabState)}). A
     * tab whose connection cannot be opened keeps its id and comes back disabled, as the other
     * connection tabs do (see restoreConnection).
     */
    DocumentTab(DocumentTabState state, TabContext context) {
        this((Composite) context.get("parent"), (AppWindow) context.get("appWindow"), state.loadConnection(),
                (ContainerTabItem) context.get("tabItem"), (String) state.get("database"), (String) state.get("collection"));
        restoreQueryState(state);
        restoreState(state);
        restoreQueryBuilderState(state);
        if (getConnection() == null) {
            String id = state.get("connectionId");
            setConnectionId(id == null ? null : UUID.fromString(id));
            disableContent();
        }
    }

    /**
     * The connection, database and collection, the query bar and the visual query builder, which {@link DocumentTabState}
     * builds a copy of the tab from.
     */
    @Override
    public StatefulFactory saveState() {
        DocumentTabState state = new DocumentTabState();
        if (getConnection() != null) {
            saveState((TabState) state);
            saveQueryBuilderState(state);
        } else if (getConnectionId() != null) {
            state.put("connectionId", getConnectionId().toString());
        }
        state.put("database", getDatabaseName());
        state.put("collection", getCollectionName());
        saveQueryState(state);
        return state;
    }

    /**
     * Runs a find in this tab: the query, projection and sort texts, skip, limit and options go into
     * the tab's query bar, then the query runs from its first page.
     */
    public void runFind(String queryText, String projectionText, String sortText, int skip, int limit,
            boolean allowDiskUse, Collation collation) {
        setQueryText(queryText);
        setProjectionText(projectionText);
        setSortText(sortText);
        setSkip(skip);
        setLimit(limit);
        setAllowDiskUse(allowDiskUse);
        setCollation(collation);
        refresh();
    }
}
