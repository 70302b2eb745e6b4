/*
 * Drives one restore. It asks the reader for batches of 1000, sorts each document by its _id into
 * overwrite, insert-as-new, skip or normal groups, and hands each non-empty group to
 * RestoreExecutor with the matching conflict strategy. It completes the future with null once
 * every write has finished and the executor is still active; otherwise it uses the stored failure
 * or a StoppedException.
 */
package t3.restore.task;

import com.mongodb.MongoInterruptedException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.restore.key.DocumentKey;
import t3.restore.key.DocumentKeySet;
import vault.store.StoreException;
import app.history.ui.ConflictStrategy;
import app.utils.StoppedException;

class RestoreWorker implements Runnable {
    private final DocumentKeySet overwriteKeys;
    private final DocumentKeySet skipKeys;
    private final DocumentKeySet insertKeys;
    private final String collection;
    private final RestoreBatchReader batchReader;
    private final CompletableFuture future;
    final RestoreService service;

    @SuppressWarnings("unchecked")
    public RestoreWorker(RestoreService service, String collection, DocumentKeySet overwriteKeys, DocumentKeySet skipKeys,
                         DocumentKeySet insertKeys, RestoreBatchReader batchReader, CompletableFuture future) throws StoreException {
        this.service = service;
        this.collection = collection;
        this.overwriteKeys = overwriteKeys;
        this.skipKeys = skipKeys;
        this.insertKeys = insertKeys;
        this.batchReader = batchReader;
        this.future = future;
    }

    @Override
    public void run() {
        try (RestoreExecutor executor = new RestoreExecutor(service.client, service.connManager, service.database, this.collection)) {
            try (RestoreBatchReader reader = batchReader) {
                batchReader.open();
                while (batchReader.hasNext()) {
                    List<Document> docsToRestore = new ArrayList<>();

                    List<Document> docsToOverwrite = new ArrayList<>();
                    List<Document> docsToInsertAsNew = new ArrayList<>();

                    for (Document doc : (List<Document>) reader.nextBatch(1000 /*fetching limit*/)) {
                        DocumentKey key = DocumentKey.fromDocument(doc);
                        // The checks run in order. A key in both overwriteKeys and skipKeys is
                        // overwritten, and a key in both insertKeys and skipKeys is inserted as
                        // new; only keys in none of the sets take the normal path.
                        if (overwriteKeys.contains(key)) {
                            docsToOverwrite.add(doc);
                        } else if (insertKeys.contains(key)) {
                            docsToInsertAsNew.add(doc);
                        } else if (skipKeys.contains(key)) {
                            continue;
                        } else {
                            docsToRestore.add(doc);
                        }
                    }
                    //Restore in normal mode
                    if (!docsToRestore.isEmpty()) {
                        // The flag is set by RestoreService.stop. Returning here closes the reader
                        // and the executor, but close only shuts the pool down, so batches already
                        // queued still run.
                        if (Thread.currentThread().isInterrupted()) {
                            future.completeExceptionally(new StoppedException("Restore process was stopped by user."));
                            return;
                        }
                        if (!executor.submit(docsToRestore, ConflictStrategy.ABORT)) {
                            // submit returns false on an empty or rejected batch. After a failed
                            // write the pool is shut down, so this completes the future with that
                            // write's exception.
                            future.completeExceptionally(executor.getFailure());
                            return;
                        }
                    }
                    //Overwrite
                    if (!docsToOverwrite.isEmpty()) {
                        if (Thread.currentThread().isInterrupted()) {
                            future.completeExceptionally(new StoppedException("Restore process was stopped by user."));
                            return;
                        }
                        if (!executor.submit(docsToOverwrite, ConflictStrategy.OVERWRITE_EXISTING_DOCUMENTS)) {
                            future.completeExceptionally(executor.getFailure());
                            return;
                        }
                    }
                    //Force insert as new documents
                    if (!docsToInsertAsNew.isEmpty()) {
                        if (Thread.currentThread().isInterrupted()) {
                            future.completeExceptionally(new StoppedException("Restore process was stopped by user."));
                            return;
                        }
                        if (!executor.submit(docsToInsertAsNew, ConflictStrategy.ALWAYS_INSERT_AS_NEW_DOCUMENTS)) {
                            future.completeExceptionally(executor.getFailure());
                            return;
                        }
                    }
                }
            }
            // This runs only after the reader is closed. It blocks until every queued batch is
            // written, and a task that failed in the meantime has already cleared the active flag.
            executor.finish();
            if (executor.isActive()) {
                future.complete(null);
            } else {
                future.completeExceptionally(executor.getFailure());
            }
        } catch (InterruptedException | MongoInterruptedException e) {
            Logger.error(e);
            // InterruptedException from finish and MongoInterruptedException from the driver are
            // reported as a user stop rather than as the raw exception.
            future.completeExceptionally(new StoppedException("Restore process was stopped by user."));
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Logger.error(e);
            future.completeExceptionally(e);
            // Both handlers set the thread's interrupt flag after completing the future, including
            // for errors that were not interrupts.
            Thread.currentThread().interrupt();
        }
    }
}
