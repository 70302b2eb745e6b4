/*
 * Source item for a single collection. It builds the queries that read a sample or the whole
 * collection into a document import session, and renders the connection, database and collection
 * as plain or styled display paths. The connection id and database live in the base class; this
 * class adds only the collection name, which toMap and fromMap carry. Connection names are looked
 * up on every call, so paths reflect the connection manager's current state.
 */
package t3.eldanex.gui.reschema;

import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import t3.common.license.state.LicenseState;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import t3.utils.json.JsonParseException2;
import t3.utils.query.AggregateQuery;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;
import t3.utils.transfer.docs.source.DocumentImportSession;

public class CollectionSource extends SourceItem {
    private String collection;

    public CollectionSource(UUID connectionId, String database, String collection) {
        super(connectionId, database, SourceType.SINGLE_COLLECTION);
        this.collection = collection;
    }

    /**
     * Lets subclasses reuse the collection handling under another source type.
     */
    protected CollectionSource(UUID connectionId, String database, String collection, SourceType sourceType) {
        super(connectionId, database, sourceType);
        this.collection = collection;
    }

    @Override
    public UUID getConnectionId() {
        return connectionId;
    }

    @Override
    public DocumentImportSession openSample(OpenConnection connection, ChangeMode mode, int amountSize) {
        CursorQuery query;

        switch (mode) {
            // RANDOM runs an aggregation with one $sample stage, so amountSize=50 yields the
            // pipeline [{ $sample: { size: 50 } }] and 50 randomly chosen documents.
            case RANDOM -> {
                AggregateQuery q = AggregateQuery.forCollection(database, collection);
                Document spec = new Document();
                spec.append("size", amountSize);
                q.addStage("$sample", spec);
                query = q;
            }
            case FIRST, QUICK -> query = FindQuery.forCollection(database, collection).setLimit(amountSize);
            // LAST sorts by _id descending and keeps the first amountSize documents.
            case LAST -> {
                try {
                    query = FindQuery.forCollection(database, collection)
                            .setSortJson("{ _id: -1 }")
                            .setLimit(amountSize);
                } catch (JsonParseException2 ignored) {
                    // Can't actually happen, but we have to catch because the setSortJson may throw if the
                    // string is bad.
                    query = FindQuery.forCollection(database, collection);
                }
            }
            // Any other mode, including FULL, reads the whole collection without a limit.
            default -> query = FindQuery.forCollection(database, collection);
        }

        // The last flag is true for samples over 1000 documents or in FULL mode; for example 1500
        // gives true, and 200 in FIRST mode gives false. openFull passes its clipExcessFields in
        // the same position.
        return new DocumentImportSession(
                connection,
                query,
                true,
                amountSize > 1000 ||
                        mode == ChangeMode.FULL
        );
    }

    @Override
    public DocumentImportSession openFull(OpenConnection connection, boolean clipExcessFields) {
        FindQuery query = FindQuery.forCollection(database, collection);

        // A limited license caps a full read at the first 1000 documents.
        if (LicenseState.isLimited()) {
            query.setLimit(1000);
        }

        return new DocumentImportSession(connection, query, true, clipExcessFields);
    }

    private String getConnectionName() {
        final String connectionName;
        final Connection2 connection = findConnection();
        if (connection != null) {
            connectionName = connection.getName();
        } else {
            connectionName = "Connection no longer exists";
        }

        return connectionName;
    }

    @Override
    public String getDisplayPath() {
        return getConnectionName() + " > " + database + " > " + collection;
    }

    @Override
    public StyledString getStyledDisplayPath() {
        return new StyledString(getConnectionName())
                .append(" > ")
                .append(getStyledDatabaseLabel())
                .append(" > ")
                .append(getStyledCollectionLabel());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("collection", collection);

        return map;
    }

    /**
     * Only the collection is read from the map; the caller supplies the connection id and
     * database.
     */
    public static CollectionSource fromMap(Map map, UUID connectionId, String database) {
        String collection = (String) map.get("collection");
        return new CollectionSource(connectionId, database, collection);
    }

    @Override
    public String getCollection() {
        return collection;
    }

    @Override
    public String getTargetName() {
        // Falls back to "Not Connected", a different text from the display paths' fallback.
        return findConnection() == null ? "Not Connected" : findConnection().getName();
    }

    @Override
    public String getDatabaseName() {
        return database;
    }

    @Override
    public String getCollectionName() {
        return collection;
    }

    @Override
    public String getStyledDatabaseName() {
        return getDatabaseLabel(findConnection());
    }

    @Override
    public String getStyledCollectionName() {
        return getFullLabel(findConnection());
    }

    @Override
    public String getAliasName() {
        return null;
    }
}
