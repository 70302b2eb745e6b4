package t3.utils.export.targets;

import java.util.UUID;

/**
 * A collection chosen as the source or target of an import or export: the saved connection, the
 * database and the collection. Any part may be null until the user picks it.
 */
public abstract class CollectionChoice {

    private final UUID connectionId;
    private final String database;
    private final String collection;

    protected CollectionChoice(UUID connectionId, String database, String collection) {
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

    /**
     * The connection whose tree the collection is chosen in.
     */
    public UUID getKey() {
        return connectionId;
    }
}
