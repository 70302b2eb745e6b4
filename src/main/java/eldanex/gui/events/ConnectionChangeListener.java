/*
 * Reacts to a new connection being picked in a database panel. It reloads the panel's connection,
 * loads that connection's databases, selects the first one and refreshes the collections,
 * documents and preview. When no databases come back or a MongoException is thrown, it rolls the
 * panel back to the prior connection, database and collection.
 */
package eldanex.gui.events;

import com.mongodb.MongoException;

import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import t3.utils.gui.dialogs.DialogUtils;

class ConnectionChangeListener implements SelectionListener {

    /**
     * Optional hook run after the panel's onConnectionChanged; when it is null, nothing extra
     * runs.
     */
    final Runnable callback;
    final DatabasePanel panel;

    ConnectionChangeListener(DatabasePanel view, Runnable callback) {
        this.panel = view;
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The old connection and the current database and collection names are captured before
        // reloading, so restoreSelection can put them back if the switch fails.
        OpenConnection oldConnection = panel.getConnection();
        List dbs;
        String databaseName = panel.getDatabaseName();
        String collection = panel.getCollectionName();
        try {

            panel.reloadConnection();

            // Picking the same connection again ends here, so neither onConnectionChanged nor the
            // callback fires.
            if (oldConnection.equals(panel.getConnection())) {
                return;
            }

            dbs = panel.loadDatabases();

            if (dbs.isEmpty()) {

                DialogUtils.showWarning(panel.getShell(), "No Databases Found", 
                        "Selected connection : " + 
                                panel.getConnection().getClient().getHost() + " has no available databases to use. Rolling back to previous connection");

                // After this rollback the method also returns early, skipping onConnectionChanged
                // and the callback.
                panel.restoreSelection(oldConnection, databaseName, collection);

                panel.layout();
                return;
            }

            //if we get here all is ok with the connection
            //select the first database and reload the panel

            panel.selectDatabase((String) dbs.get(0));

            panel.reloadCollections();
            panel.reloadDocuments();
            panel.refreshPreview();
            panel.layout();

        } catch (MongoException e1) {

            // Unlike the empty-database path, the error path falls through, so onConnectionChanged
            // and the callback still run after the rollback.
            Logger.warn(e1);
            DialogUtils.showError(panel.getShell(), "Failed to change Connection", e1);
            panel.restoreSelection(oldConnection, databaseName, collection);

        }
        panel.onConnectionChanged();
        if(callback == null){
            return;
        }

        callback.run();
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

    }
}
