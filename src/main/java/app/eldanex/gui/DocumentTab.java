package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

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
}
