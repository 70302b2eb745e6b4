package vault.store;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.storage.BatchCursor;
import app.storage.SimpleCursor;
import t3.app.storage.record.delete.DeleteBlobRecord;

/**
 * Reads encrypted delete records from a cursor of the store and hands them out decrypted. Closing
 * it closes the cursor and gives the store's connection back.
 */
class ChunkCursor implements BatchCursor {

    final EncryptedCache owner;
    final SimpleCursor cursor;

    ChunkCursor(EncryptedCache owner, SimpleCursor cursor) {
        this.owner = owner;
        this.cursor = cursor;
    }

    @Override
    public List nextBatch(int number) throws SQLException, CryptoException {
        List records = new ArrayList();
        for (Object blob : cursor.nextBatch(number)) {
            records.add(owner.decodeEntry((DeleteBlobRecord) blob));
        }
        return records;
    }

    @Override
    public boolean hasNext() throws SQLException {
        return cursor.hasNext();
    }

    @Override
    public void close() throws SQLException {
        try {
            cursor.close();
        } finally {
            owner.executor.close();
        }
    }
}
