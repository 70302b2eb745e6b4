package t3.utils.export;

import app.utils.connman.Connection2;

/**
 * Where an export or a Reschema writes to, as shown to the user: the connection's name, the
 * database and the collection.
 */
public interface ExportTarget {

    /** The name of the target's connection. */
    String getTargetName();

    /** The whole target as one line, e.g. "local > sales > orders". */
    String getDisplayName();

    String getDatabaseName();

    String getCollectionName();

    /** Another name the target is shown under, or null. */
    String getAliasName();

    String getStyledDatabaseName();

    String getStyledCollectionName();

    /** The database's name; "(no connection)" is added when the connection is gone. */
    default String getDatabaseLabel(Connection2 connection) {
        return connection == null ? getDatabaseName() + " (no connection)" : getDatabaseName();
    }

    /** The database and collection as database.collection. */
    default String getFullLabel(Connection2 connection) {
        return getDatabaseLabel(connection) + "." + getCollectionName();
    }
}
