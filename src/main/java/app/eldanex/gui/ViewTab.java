package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.OpenConnection;
import app.utils.connman.ViewInfo;
import t3.utils.aq.tabfolder.ContainerTabItem;

/**
 * The collection tab of a MongoDB view: the query bar, the results and the side pane of
 * {@link CollectionTab} on a view of a database, which is read like a collection.
 */
public class ViewTab extends CollectionTab {

    /** The view shown in this tab. */
    final ViewInfo viewInfo;
    /** The database that holds the view. */
    final String target;
    private final AppWindow appWindow;

    public ViewTab(Composite parent, AppWindow appWindow, OpenConnection connection, ContainerTabItem callbacks,
            String databaseName, ViewInfo viewInfo) {
        super(parent, appWindow, connection, callbacks, databaseName, viewInfo.name);
        this.appWindow = appWindow;
        this.viewInfo = viewInfo;
        this.target = databaseName;
    }

    /** The window whose tabs hold this tab; it opens further tabs on the view. */
    AppWindow getTabManager() {
        return appWindow;
    }
}
