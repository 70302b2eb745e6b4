package t3.utils.sql.parser.session;

import app.utils.connman.Connection3;

/**
 * What SQL statements of a session run against: the connection, the database, and the collection
 * that is current (the one the last statement read from).
 */
public class SessionConfig {

    private final Connection3 connection;
    private final String database;
    private String collection;

    /**
     * @param connection the connection, possibly null until the tab is connected
     * @param database the database name
     * @param collection the current collection, possibly null
     */
    public SessionConfig(Connection3 connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    public Connection3 getConnection() {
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
