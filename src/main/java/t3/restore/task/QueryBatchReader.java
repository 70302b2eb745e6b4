/*
 * Reads deleted documents back from the encrypted store so they can be restored. open opens a
 * batch cursor for the collection and must run before hasNext or nextBatch. nextBatch parses each
 * DeleteRecord into a Document, and close closes the cursor.
 */
package t3.restore.task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.update.model.ActionId;
import t3.restore.format.RawDocumentParser;
import app.storage.BatchCursor;
import vault.store.CryptoException;
import vault.store.EncryptedCache;
import vault.store.StoreException;
import t3.app.storage.record.delete.DeleteRecord;

public class QueryBatchReader implements RestoreBatchReader {
    private BatchCursor cursor;
    private final String collection;
    private final ActionId options;
    private final EncryptedCache queryFactory;

    public @Override
    void open() throws StoreException {
        this.cursor = queryFactory.openCollection(collection, options);
    }

    public QueryBatchReader(EncryptedCache queryFactory, String collection, ActionId options) {
        this.queryFactory = queryFactory;
        this.collection = collection;
        this.options = options;
    }

    @Override
    public boolean hasNext() throws SQLException {
        return cursor.hasNext();
    }

    @Override
    public List nextBatch(int size) throws SQLException, CryptoException {
        final List<Document> docBatch = new ArrayList<>();
        // size is checked only before each pass, so the returned list can hold more than size
        // documents.
        while (cursor.hasNext() && docBatch.size() < size) {
            cursor.nextBatch(size).forEach(item -> {
                // Each item is cast to DeleteRecord, so any other record type fails with a
                // ClassCastException.
                docBatch.add(RawDocumentParser.parse((DeleteRecord) item));
            });
        }
        return docBatch;
    }

    @Override
    public void close() throws SQLException {
        cursor.close();
    }
}
