/*
 * Declares a closeable cursor that returns records in batches of a requested size while hasNext is
 * true.
 */
package app.storage;

import java.sql.SQLException;
import java.util.List;

import vault.store.CryptoException;

public interface BatchCursor extends AutoCloseable {

  List nextBatch(int number) throws SQLException, CryptoException;

  boolean hasNext() throws SQLException;

  @Override
  void close() throws SQLException;

}
