/*
 * Declares one way to obtain a JDBC connection; HistoryDataSource implements it.
 */
package app.storage.pool;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionSource {

    Connection getConnection() throws SQLException;

}
