package eldanex.gui.events;

import java.util.List;

import app.utils.connman.OpenConnection;
import t3.utils.nodes.DatabaseNode;
import t3.utils.nodes.CollectionNode;

/**
 * Callback listener with no-op defaults.
 */
public interface ConnectionObserver {

    /**
     * Called with the list of loaded databases.
     */
    default void onDatabasesLoaded(List databases){
        
    }

    /**
     * Returns the priority of this listener; 0 by default.
     */
    default int getPriority(OpenConnection connection, String databaseName) {
        // All observers rank equally unless overridden; the arguments are ignored here.
        return 0;
    }

    /**
     * Called with the result of a query.
     */
    default void onQueryResult(OpenConnection connection, DatabaseNode database, CollectionNode collection, String query) {

    }

    /**
     * Called when the selected collection has changed.
     */
    default void onCollectionChanged(OpenConnection connection, String databaseName, String collection) {

    }
}
