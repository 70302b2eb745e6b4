package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionNode;
import app.utils.connman.ConnectionSession;
import t3.utils.transfer.docs.source.ImportSession;

/**
 * The source a Reschema unit reads its documents from: a connection and database, with the
 * subclass naming what inside the database is read.
 */
public abstract class SourceItem {
    protected final UUID connectionId;
    protected final String database;
    protected final SourceType sourceType;

    protected SourceItem(UUID connectionId, String database, SourceType sourceType) {
        this.connectionId = connectionId;
        this.database = database;
        this.sourceType = sourceType;
    }

    public abstract UUID getConnectionId();

    /** Opens a session over a sample of the source picked by mode, of at most amountSize documents. */
    public abstract ImportSession openSample(ConnectionSession connection, ChangeMode mode, int amountSize);

    /** Opens a session over every document of the source. */
    public abstract ImportSession openFull(ConnectionSession connection, boolean clipExcessFields);

    public abstract String getDisplayPath();

    public abstract StyledString getStyledDisplayPath();

    public abstract String getCollection();

    public abstract String getTargetName();

    public abstract String getDatabaseName();

    public abstract String getCollectionName();

    public abstract String getStyledDatabaseName();

    public abstract String getStyledCollectionName();

    public abstract String getAliasName();

    public String getDatabase() {
        return database;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    /** The connection of the source, or null when it no longer exists. */
    protected ConnectionNode findConnection() {
        return (ConnectionNode) ConnectionManager.getInstance().getConnection(connectionId);
    }

    protected StyledString getStyledDatabaseLabel() {
        return new StyledString(getDatabaseLabel(findConnection()));
    }

    protected StyledString getStyledCollectionLabel() {
        return new StyledString(getCollection());
    }

    /** The database's name; "(no connection)" is added when the connection is gone. */
    protected String getDatabaseLabel(ConnectionNode connection) {
        return connection == null ? database + " (no connection)" : database;
    }

    /** The database and collection as database.collection. */
    protected String getFullLabel(ConnectionNode connection) {
        return getDatabaseLabel(connection) + "." + getCollection();
    }

    /** The type and database, read back by the subclass's fromMap. */
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", sourceType.name());
        map.put("database", database);
        return map;
    }
}
