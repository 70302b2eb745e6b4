package t3.utils.sql.parser.session;

import app.utils.connman.OpenConnection;

/**
 * What SQL statements of a session run against: the connection, the database, and the collection
 * that is current (the one the last statement read from).
 */
public class SessionConfig {

    private final OpenConnection connection;
    private final String database;
    private String collection;

    /**
     * @param connection the connection, possibly null until the tab is connected
     * @param database the database name
     * @param collection the current collection, possibly null
     */
    public SessionConfig(OpenConnection connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    public OpenConnection getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }
}
