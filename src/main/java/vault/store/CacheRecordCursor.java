package vault.store;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.storage.ChunkCursor;
import app.storage.RecordCursor;
import t3.app.storage.record.update.BlobUpdateRecord;

/**
 * Reads encrypted update records from a cursor of the store and hands them out decrypted. Closing
 * it closes the cursor and gives the store's connection back.
 */
class CacheRecordCursor implements RecordCursor {

    final EncryptedCache owner;
    final ChunkCursor cursor;

    CacheRecordCursor(EncryptedCache owner, ChunkCursor cursor) {
        this.owner = owner;
        this.cursor = cursor;
    }

    @Override
    public List nextBatch(int number) throws SQLException, CryptoException {
        List records = new ArrayList();
        for (Object blob : cursor.nextBatch(number)) {
            records.add(owner.decodeRecord((BlobUpdateRecord) blob));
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
