/*
 * Contract for a source of restore batches: call open first, then call nextBatch while hasNext is
 * true, and call close to release the cursor.
 */
package t3.restore.task;

import java.sql.SQLException;
import java.util.List;

import vault.store.CryptoException;
import vault.store.StoreException;

public interface RestoreBatchReader extends AutoCloseable {
    void open() throws StoreException;

    boolean hasNext() throws SQLException;

    List nextBatch(int size) throws SQLException, CryptoException;

    @Override
    void close() throws Exception;
}
