package t3.utils.nodes;

import java.util.UUID;

import app.utils.connman.Connection3;

/**
 * What a collection tab shows: a collection of a database of a connection. Tabs are found and
 * refreshed by it.
 */
public class TabTarget {

    private final Connection3 connection;
    private final String databaseName;
    private final String collectionName;

    public TabTarget(Connection3 connection, String databaseName, String collectionName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public Connection3 getConnection() {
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
