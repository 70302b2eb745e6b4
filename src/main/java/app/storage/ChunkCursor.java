/*
 * Declares a closeable cursor returning untyped batches of up to a requested count, with close
 * limited to SQLException.
 */
package app.storage;

import java.sql.SQLException;
import java.util.List;

import vault.store.CryptoException;

public interface ChunkCursor extends AutoCloseable {

    List nextBatch(int number) throws SQLException, CryptoException;

    boolean hasNext() throws SQLException;

    @Override
    void close() throws SQLException;

}
