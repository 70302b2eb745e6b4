/*
 * Value object naming one collection by connection id, database and collection name, with plain
 * and styled display paths that are cached once resolved through the connection manager. It
 * round-trips through a map for saving and serves as a hash key, with equals and hashCode covering
 * the three parts. It also creates an export target that wraps itself.
 */
package t3.eldanex.gui.reschema;

import com.google.common.base.Objects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.ConnectionInfoBase;
import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection2;
import t3.utils.export.ExportTarget;

public class CollectionRef {
    final UUID connectionId;
    final String database;
    final String collection;

    /**
     * Caches are filled on the first successful lookup and never cleared, so later changes to the
     * connection's name or labels are not picked up by this instance.
     */
    private String cachedPath;
    private StyledString cachedStyledPath;

    public CollectionRef() {
        this(null, null, null);
    }

    public CollectionRef(UUID connectionNodeId, String database, String collection) {
        this.connectionId = connectionNodeId;
        this.database = database;
        this.collection = collection;
        this.cachedPath = null;
        this.cachedStyledPath = null;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    private Connection2 findConnection() {
        return ConnectionManager.getInstance().getConnection(connectionId);
    }

    public String getDisplayPath() {
        if (cachedPath == null) {
            final Connection2 connection = findConnection();
            // The fallback text is not cached, so each call retries the lookup until the
            // connection is found.
            if (connection == null) {
                return "Connection no longer exists";
            }

            cachedPath = connection.getName() + " > " + database + " > " + collection;
        }

        return cachedPath;
    }

    public StyledString getStyledDisplayPath() {
        if (cachedStyledPath == null) {
            final Connection2 connection = findConnection();
            if (connection == null) {
                return new StyledString("Connection no longer exists");
            }

            cachedStyledPath = new StyledString(connection.getName())
                    .append(" > ")
                    .append(ConnectionInfoBase.databaseLabel(connection, database))
                    .append(" > ")
                    .append(ConnectionInfoBase.collectionLabel(connection, database, collection));
        }

        return cachedStyledPath;
    }

    /**
     * Keys here must match those read by fromMap; a null id or name is stored as a null value.
     */
    public Map toMap() {
        Map map = new HashMap<>();

        map.put("connectionID", connectionId);
        map.put("database", database);
        map.put("collection", collection);

        return map;
    }

    public static CollectionRef fromMap(Map map) {
        UUID connectionId;
        String database;
        String collection;

        // Casts fail with ClassCastException if the map holds other types, and absent keys yield
        // null parts.
        connectionId = (UUID) map.get("connectionID");
        database = (String) map.get("database");
        collection = (String) map.get("collection");

        return new CollectionRef(connectionId, database, collection);
    }

    public CollectionRef copy() {
        return new CollectionRef(connectionId, database, collection);
    }

    @Override
    public boolean equals(Object other) {
        // Coerces null
        if (!(other instanceof CollectionRef)) return false;
        CollectionRef c = (CollectionRef) other;

        // NPE breakers
        if (
                this.connectionId == null && this.database == null && this.collection == null &&
                c.connectionId == null && c.database == null && c.collection == null
        ) return true;
        // Reached when the two are not both entirely null: any null part in this reference makes
        // it unequal, while nulls in the other make the equals calls below return false.
        if (this.connectionId == null || this.database == null || this.collection == null) return false;

        return
                connectionId.equals(c.connectionId) &&
                database.equals(c.database) &&
                collection.equals(c.collection);
    }

    @Override
    public int hashCode() {
        // Guava Objects.hashCode tolerates null parts, so fully null references hash consistently
        // with equals.
        return Objects.hashCode(connectionId, database, collection);
    }

    public ExportTarget createExporter() {
        return new ExportTargetInfo(this);
    }
}
