package t3.utils.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;

/**
 * The top node of a connection's tree; its children are the connection's databases.
 */
public class ConnectionNode extends ConnectionTreeNode {

    private final OpenConnection connection;
    private List<DatabaseNode> databases;

    protected ConnectionNode(OpenConnection connection) {
        super(connection.getName(), null);
        this.connection = connection;
    }

    public static ConnectionNode create(OpenConnection connection) {
        return new ConnectionNode(connection);
    }

    @Override
    public OpenConnection getConnection() {
        return connection;
    }

    /**
     * The databases of the connection, read from the server on first use; none when they could not
     * be read.
     */
    public synchronized List<DatabaseNode> getDatabases() {
        if (databases == null) {
            databases = new ArrayList<>();
            try {
                for (String name : connection.getDatabaseNames()) {
                    databases.add(new DatabaseNode(name, this));
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "Could not list the databases of {}", getName());
                setUnavailable(true);
            }
        }
        return databases;
    }

    /** The id of the saved connection. */
    public UUID getConnectionId() {
        return connection.getId();
    }

    /**
     * Reads the database's collections in the background (when loadCollections is set).
     *
     * @return the database of this name, or null
     */
    public Future<DatabaseNode> expand(String databaseName, boolean loadCollections) {
        return CompletableFuture.supplyAsync(() -> {
            DatabaseNode database = findDatabase(databaseName);
            if (database != null && loadCollections) {
                database.getCollections();
            }
            return database;
        });
    }

    /**
     * @return the database of this name, or null
     */
    public synchronized DatabaseNode findDatabase(String name) {
        for (DatabaseNode database : getDatabases()) {
            if (database.getName().equals(name)) {
                return database;
            }
        }
        return null;
    }

    public synchronized void removeDatabase(DatabaseNode database) {
        getDatabases().remove(database);
    }
}
