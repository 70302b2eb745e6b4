/*
 * Reads update history records and turns them into documents that hold their earlier field values.
 * open must run first, because it opens the record cursor and the live collection. Each nextBatch
 * pass takes records, fetches the matching live documents with one $in query and rolls each back
 * with DocumentMerger.applyChanges. Records whose document no longer exists are rebuilt from their
 * before values alone.
 */
package t3.restore.task;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.update.model.ActionId;
import t3.restore.format.DocumentMerger;
import t3.restore.format.DocumentPair;
import t3.restore.key.DocumentKey;
import app.storage.RecordCursor;
import vault.store.CryptoException;
import vault.store.EncryptedCache;
import vault.store.StoreException;
import t3.app.storage.record.update.UpdateRecord;
import app.utils.connman.OpenConnection;

public class MongoBatchReader implements RestoreBatchReader {
    private RecordCursor keyCursor;
    private final String collection;
    private final String database;
    private final ActionId options;
    private final OpenConnection connManager;
    private final EncryptedCache queryFactory;
    private MongoCollection mongoCollection;

    public MongoBatchReader(EncryptedCache queryFactory,
                            OpenConnection connManager, String database, String collection, ActionId options) {
        this.queryFactory = queryFactory;
        this.connManager = connManager;
        this.database = database;
        this.collection = collection;
        this.options = options;
    }

    @Override
    public void open() throws StoreException {
        keyCursor = queryFactory.getCollection(collection, options);//update records
        mongoCollection = connManager.getDatabase(database).getCollection(collection);//actual documents
    }

    @Override
    public boolean hasNext() throws SQLException {
        return keyCursor.hasNext();
    }

    @Override
    public List nextBatch(int size) throws SQLException, CryptoException {
        final List<Document> batchToRestore = new ArrayList<>();

        // size is checked only before each pass. After a pass yields 600 documents, a second pass
        // still runs and adds every document its records produce, so the result can exceed size.
        while (keyCursor.hasNext() && batchToRestore.size() < size) {
            List keyBatch = keyCursor.nextBatch(size);

            List<Object> ids = new ArrayList<>();
            Map<DocumentKey, UpdateRecord> docChanges = new HashMap();

            for (Object item : keyBatch) {
                UpdateRecord rec = (UpdateRecord) item;

                DocumentKey key = ((UpdateRecord) item).getSummary();
                ids.add(key.getId());
                // Records for the same _id within one pass overwrite each other here, so only the
                // last one is applied, while its id still appears twice in the $in list.
                docChanges.put(key, rec);
            }
            Document filter = new Document("_id", new Document("$in", ids));

            FindIterable<Document> foundDocuments = mongoCollection.find(filter);
            MongoCursor<Document> it = foundDocuments.cursor();
            //Applying changes on actual documents
            while (it.hasNext()) {
                Document doc = it.next();
                DocumentKey key = DocumentKey.fromDocument(doc);
                // Removing the record marks it as matched, so whatever remains in docChanges after
                // this loop had no live document.
                UpdateRecord record = docChanges.remove(key);
                batchToRestore.add(DocumentMerger.applyChanges(record, doc));
            }
            //Records whose documents were not found in the collection
            for (UpdateRecord r : docChanges.values()) {
                DocumentPair documents = DocumentMerger.splitChanges(r);
                // Only the before half is used; for a missing document it holds _id plus each
                // changed field's earlier value under its last path segment.
                batchToRestore.add(documents.first);
            }
        }
        return batchToRestore;
    }

    @Override
    public void close() throws Exception {
        keyCursor.close();
    }

}
