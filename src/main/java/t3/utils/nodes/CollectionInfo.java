package t3.utils.nodes;

import app.utils.connman.OpenConnection;

/**
 * A node of a connection's tree that stands for a collection (a collection, a view, a time series
 * collection): what the export and import dialogs need to make it a source or target.
 */
public interface CollectionInfo {

    OpenConnection getConnection();

    DatabaseNode getDatabase();

    String getName();
}
