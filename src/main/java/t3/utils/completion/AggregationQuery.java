package t3.utils.completion;

import app.utils.connman.Connection3;

/**
 * The connection and database that aggregation completions read sample documents from.
 */
public class AggregationQuery {
    private final Connection3 connection;
    private final String database;

    public AggregationQuery(Connection3 connection, String database) {
        this.connection = connection;
        this.database = database;
    }

    public Connection3 getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }
}
