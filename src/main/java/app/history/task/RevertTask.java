/*
 * Compares the two document states recorded for one update in the history vault, without reading
 * the live target storage. The record is looked up by source collection name, the key's string
 * form and the job's action id, then split into a pair. HistoryTask.run calls process only for
 * keys missing from the job's pair cache.
 */
package app.history.task;

import org.bson.Document;

import app.comparison.ComparisonConfig;
import app.comparison.DocumentComparator;
import app.comparison.FieldMatcherList;
import t3.diff.result.state.ComparisonState;
import app.diff.view.DiffResult;
import t3.diff.result.view.DocumentPair;
import app.update.model.ActionId;
import t3.history.batch.BatchJob;
import t3.restore.format.DocumentMerger;
import t3.app.storage.record.update.UpdateRecord;
import vault.store.EncryptedCache;
import vault.store.StoreException;

/**
 * A {@link HistoryTask} implementation that compares the two {@link Document} states recorded in Collection History
 * for an Update operation.
 */
public class RevertTask extends HistoryTask {

    public RevertTask(BatchJob action) {
        super(action);
    }

    @Override
    protected DiffResult process(ComparisonState state, DocumentComparator comparator) throws StoreException {
        EncryptedCache encryptedCache = job.getEncryptedCache();
        ActionId id = job.getActionId();
        ComparisonConfig config = job.getConfig();
        FieldMatcherList fields = config.getIgnoredFields();
        String collection = config.getSourceConfig().getCollectionName();
        Object id2 = state.getKey();

        // A missing record throws a RuntimeException, which run passes to job.fail, so one absent
        // key fails the whole batch.
        UpdateRecord change = encryptedCache.findDocument(collection, id2.toString(), id)
                .orElseThrow(() -> new RuntimeException("No such document with id: " + id2 + " in Collection History"));
        t3.restore.format.DocumentPair value = DocumentMerger.splitChanges(change);
        Document live = value.second;
        Document snapshot = value.first;
        // The first split half becomes the source, as run does with cached pairs.
        DocumentPair pair = new DocumentPair(snapshot, live);
        return comparator.compare(pair, state, fields);

    }
}
