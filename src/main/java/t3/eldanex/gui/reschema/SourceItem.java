package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import t3.utils.export.ExportTarget;
import t3.utils.transfer.docs.source.DocumentImportSession;

/**
 * The source a Reschema unit reads its documents from: a connection and database, with the
 * subclass naming what inside the database is read.
 */
public abstract class SourceItem implements ExportTarget, t3.utils.export.ContentPiece {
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
    public abstract DocumentImportSession openSample(OpenConnection connection, ChangeMode mode, int amountSize);

    /** Opens a session over every document of the source. */
    public abstract DocumentImportSession openFull(OpenConnection connection, boolean clipExcessFields);

    public abstract String getDisplayPath();

    /** The text copied by "copy path": the same as {@link #getDisplayPath()}. */
    public String getSourceText() {
        return getDisplayPath();
    }

    /** The session that scans the source for its schema: a sample picked by mode, of at most limit documents. */
    public DocumentImportSession createScan(OpenConnection connection, ChangeMode mode, int limit) {
        return openSample(connection, mode, limit);
    }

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
    protected Connection2 findConnection() {
        return ConnectionManager.getInstance().getConnection(connectionId);
    }

    public StyledString getStyledDatabaseLabel() {
        return new StyledString(getDatabaseLabel(findConnection()));
    }

    public StyledString getStyledCollectionLabel() {
        return new StyledString(getCollection());
    }

    /** Same as {@link #getDisplayPath()}. */
    @Override
    public String getDisplayName() {
        return getDisplayPath();
    }

    /** The type and database, read back by the subclass's fromMap. */
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", sourceType.name());
        map.put("database", database);
        return map;
    }
}
