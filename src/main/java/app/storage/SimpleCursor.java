/*
 * Declares a closeable batch cursor whose reads and close can fail only with SQLException among
 * checked exceptions.
 */
package app.storage;

import java.sql.SQLException;
import java.util.List;

public interface SimpleCursor extends AutoCloseable {

    List nextBatch(int number) throws SQLException;

    boolean hasNext() throws SQLException;

    @Override
    void close() throws SQLException;

}
