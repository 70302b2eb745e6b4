package t3.utils.completion;

import app.utils.connman.OpenConnection;

/**
 * The connection and database that aggregation completions read sample documents from.
 */
public class AggregationQuery {
    private final OpenConnection connection;
    private final String database;

    public AggregationQuery(OpenConnection connection, String database) {
        this.connection = connection;
        this.database = database;
    }

    public OpenConnection getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }
}
