package t3.schema;

import java.util.Optional;
import java.util.UUID;

import org.bson.Document;

import com.mongodb.client.MongoClient;

import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.version.MongoServerVersion;

/**
 * The source of a schema analysis: a collection or view (group = database, key = collection) or
 * a query result, the connection it is read through and the query and sort it was read with.
 */
public class AnalysisConfig {
    private final String group;
    private final String key;
    private final boolean queryBased;
    private UUID uuid;
    private String sourcePath;
    private String name;
    private String queryText;
    private String sortText;
    private OpenConnection connection;
    private boolean view;

    private AnalysisConfig(String group, String key, boolean queryBased) {
        this.group = group;
        this.key = key;
        this.queryBased = queryBased;
    }

    public static AnalysisConfig forCollection(String database, String collection) {
        return new AnalysisConfig(database, collection, false);
    }

    public static AnalysisConfig forQuery(String database, String collection) {
        return new AnalysisConfig(database, collection, true);
    }

    public String getGroup() {
        return group;
    }

    public String getKey() {
        return key;
    }

    public boolean isQueryBased() {
        return queryBased;
    }

    public boolean isView() {
        return view;
    }

    /**
     * Sets the id of the connection, the path shown for the source and the connection's name.
     */
    public void setDetails(UUID uuid, String sourcePath, String name) {
        this.uuid = uuid;
        this.sourcePath = sourcePath;
        this.name = name;
    }

    /**
     * Reads the source through the connection from now on; with details, the id, name and path
     * are taken from it too.
     */
    public void attach(ConnectionManager connector, OpenConnection connection, boolean details) {
        this.connection = connection;
        if (connection == null) {
            return;
        }
        if (details) {
            setDetails(connection.getId(), connection.getName() + "/" + group + "/" + key, connection.getName());
        }
        Document info = connection.getDatabase(group).listCollections()
                .filter(new Document("name", key)).first();
        view = info != null && "view".equals(info.getString("type"));
    }

    public Optional<UUID> getUuid() {
        return Optional.ofNullable(uuid);
    }

    public Optional<UUID> getConnectionId() {
        return getUuid();
    }

    public Optional<String> getSourcePath() {
        return Optional.ofNullable(sourcePath);
    }

    public Optional<String> getName() {
        return Optional.ofNullable(name);
    }

    public Optional<OpenConnection> getConnection() {
        return Optional.ofNullable(connection);
    }

    public Optional<MongoClient> getClientOptional() {
        return getConnection().filter(OpenConnection::isConnected).map(OpenConnection::getClient);
    }

    public Optional<MongoServerVersion> getServerVersion() {
        return getClientOptional().map(c -> connection.getServerVersion());
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public void setSortText(String sortText) {
        this.sortText = sortText;
    }

    public Optional<String> getQueryJson() {
        return Optional.ofNullable(queryText);
    }

    public Optional<String> getSortJson() {
        return Optional.ofNullable(sortText);
    }
}
