/*
 * Declares a closeable record cursor, read in requested batch sizes; nextBatch may also fail with
 * CryptoException.
 */
package app.storage;

import java.sql.SQLException;
import java.util.List;

import vault.store.CryptoException;

public interface RecordCursor extends AutoCloseable {

  List nextBatch(int number) throws SQLException, CryptoException;

  boolean hasNext() throws SQLException;

  @Override
  void close() throws SQLException;

}
