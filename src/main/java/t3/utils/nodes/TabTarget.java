package t3.utils.nodes;

import java.util.UUID;

import app.utils.connman.OpenConnection;

/**
 * What a collection tab shows: a collection of a database of a connection. Tabs are found and
 * refreshed by it.
 */
public class TabTarget {

    private final OpenConnection connection;
    private final String databaseName;
    private final String collectionName;

    public TabTarget(OpenConnection connection, String databaseName, String collectionName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public OpenConnection getConnection() {
        return connection;
    }

    /** The id of the saved connection. */
    public UUID getConnectionId() {
        return connection.getId();
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
