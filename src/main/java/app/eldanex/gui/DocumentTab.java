package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import com.mongodb.client.model.Collation;

import app.utils.connman.Connection3;
import t3.utils.aq.tabfolder.ButtonCallbacks;

/**
 * The collection tab of a collection (views have their own tab): the query bar, the results and
 * the side pane of {@link CollectionTab} on one collection of a connection.
 */
public class DocumentTab extends CollectionTab {

    public DocumentTab(Composite parent, AppWindow appWindow, Connection3 connection, ButtonCallbacks callbacks,
            String databaseName, String collectionName) {
        super(parent, appWindow, connection, callbacks, databaseName, collectionName);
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
