package t3.history.batch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.storage.RecordCursor;
import app.utils.NamedThread;
import app.utils.StoppedException;
import t3.app.storage.record.ChangeType;
import t3.app.storage.record.update.UpdateRecord;
import t3.restore.key.DocumentKey;
import t3.restore.key.DocumentKeySet;
import t3.restore.task.QueryBatchReader;
import vault.store.EncryptedCache;

/**
 * Scans a history action against the live collection in the background and fills the job's
 * history set with the keys of the documents found:
 * <ul>
 * <li>a preview lists every document the action recorded;</li>
 * <li>a restore of deleted documents conflicts where a document with the same _id exists again;</li>
 * <li>a restore of updated documents conflicts where the live document is still there: the document
 * rebuilt as it was before the action has its _id.</li>
 * </ul>
 */
public class BatchExecution {

    private static final int BATCH_SIZE = 1000;

    private final BatchJob job;
    private NamedThread worker;
    private CompletableFuture<BatchJob> future;

    public BatchExecution(BatchJob job) {
        this.job = job;
    }

    /**
     * Starts the scan. The future completes off the UI thread, with the job, or with the error
     * (a StoppedException after cancel).
     */
    public CompletableFuture<BatchJob> start() {
        future = new CompletableFuture<>();
        worker = new NamedThread(this::scan, BatchExecution.class.getSimpleName());
        worker.start();
        return future;
    }

    public void cancel() {
        if (worker != null) {
            worker.interrupt();
        }
    }

    public boolean isDone() {
        return future != null && future.isDone();
    }

    /** True from start until the scan ends. */
    public boolean isRunning() {
        return future != null && !future.isDone();
    }

    private void scan() {
        try {
            String collection = job.getConfig().getSourceConfig().getCollectionName();
            MongoCollection<Document> live = job.getConnector()
                    .getDatabase(job.getConfig().getSourceConfig().getDatabaseName()).getCollection(collection);
            EncryptedCache store = job.getEncryptedCache();
            DocumentKeySet keys = job.getMeta() == ChangeType.Delete
                    ? scanDeleted(store, collection, live)
                    : scanUpdated(store, collection, live);
            job.getHistory().setVersion(keys);
            future.complete(job);
        } catch (Exception e) {
            Logger.error(e);
            future.completeExceptionally(e);
        }
    }

    private DocumentKeySet scanDeleted(EncryptedCache store, String collection, MongoCollection<Document> live)
            throws Exception {
        DocumentKeySet keys = DocumentKeySet.create();
        try (QueryBatchReader reader = new QueryBatchReader(store, collection, job.getActionId())) {
            reader.open();
            while (reader.hasNext()) {
                checkStopped();
                List<Object> ids = new ArrayList<>();
                for (Object document : reader.nextBatch(BATCH_SIZE)) {
                    ids.add(((Document) document).get("_id"));
                }
                if (job.isPreview()) {
                    ids.forEach(id -> keys.add(DocumentKey.of(id)));
                } else {
                    for (Document existing : live.find(new Document("_id", new Document("$in", ids)))
                            .projection(new Document("_id", 1))) {
                        keys.add(DocumentKey.of(existing.get("_id")));
                    }
                }
            }
        }
        return keys;
    }

    private DocumentKeySet scanUpdated(EncryptedCache store, String collection, MongoCollection<Document> live)
            throws Exception {
        DocumentKeySet keys = DocumentKeySet.create();
        try (RecordCursor cursor = store.getCollection(collection, job.getActionId())) {
            while (cursor.hasNext()) {
                checkStopped();
                List<UpdateRecord> records = cursor.nextBatch(BATCH_SIZE);
                if (job.isPreview()) {
                    records.forEach(record -> keys.add(record.getSummary()));
                    continue;
                }
                Map<Object, Document> liveDocuments = new HashMap<>();
                List<Object> ids = new ArrayList<>();
                records.forEach(record -> ids.add(record.getSummary().getId()));
                for (Document document : live.find(new Document("_id", new Document("$in", ids)))) {
                    liveDocuments.put(DocumentKey.of(document.get("_id")), document);
                }
                for (UpdateRecord record : records) {
                    Document document = liveDocuments.get(record.getSummary());
                    if (document != null) {
                        keys.add(record.getSummary());
                    }
                }
            }
        }
        return keys;
    }

    private static void checkStopped() {
        if (Thread.currentThread().isInterrupted()) {
            throw new StoppedException("The scan was stopped.");
        }
    }
}
