/*
 * Immutable value naming one collection: a connection id plus database and collection names, any
 * of which may be null. equals and hashCode compare all three fields with null-safe checks, so
 * refs work as map keys. toMap drops null fields and fromMap reads missing keys back as null, so a
 * round trip keeps the same value.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnection;

public final class CollectionRef {

    private final UUID connectionId;
    private final String database;
    private final String collection;

    /**
     * Private; instances come from of or fromMap.
     */
    private CollectionRef(UUID connectionId,
                          String database,
                          String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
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

    @Override
    public String toString() {
        // The display name is looked up at call time, so the text changes if the connection is
        // renamed or removed; for database sales, collection orders and an id the manager does not
        // know, it yields sales.orders@<Connection not found>.
        MongoConnection mcc = ConnectionManager.getInstance().getConnection(getConnectionId());
        return String.format("%s.%s@%s",
                getDatabase(),
                getCollection(),
                mcc == null ? "<Connection not found>" : mcc.getDisplayName()
                            );
    }

    public static CollectionRef of(UUID connectionId, String database, String collection) {
        return new CollectionRef(connectionId, database, collection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getConnectionId(), getDatabase(), getCollection());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CollectionRef &&
                Objects.equals(getConnectionId(), ((CollectionRef) o).getConnectionId()) &&
                Objects.equals(getDatabase(), ((CollectionRef) o).getDatabase()) &&
                Objects.equals(getCollection(), ((CollectionRef) o).getCollection());
    }

    public Map toMap() {
        Map map = new HashMap();
        if (getConnectionId() != null) map.put("connectionUUID", getConnectionId().toString());
        if (getDatabase() != null) map.put("database", getDatabase());
        if (getCollection() != null) map.put("collection", getCollection());
        return map;
    }

    public static CollectionRef fromMap(Map map) {
        // A non-null connectionUUID must be a valid UUID string, or UUID.fromString throws.
        return CollectionRef.of(map.get("connectionUUID") != null ?
                        UUID.fromString((String) map.get("connectionUUID")) :
                        null,
                (String) map.get("database"),
                (String) map.get("collection")
        );
    }
}
