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
import app.utils.connman.OpenConnection;

/**
 * A {@link HistoryTask} implementation that handles the comparison between a {@link Document} from Collection History
 * and a {@link Document} from the target storage. The operation must have been {@link UpdateRecord} in order to be
 * processed as such.
 */
public class UpdateTask extends HistoryTask {

    public UpdateTask(BatchJob action) {
        super(action);
    }

    /**
     * Retrieves the required artifacts from {@link BatchJob} instance, loads the recorded update from the vault
     * and applies it to the live {@link Document} from target storage. If there is no live {@link Document},
     * the document state split off the recorded update is used instead. The acquired {@link Document} is then
     * compared with the live {@link Document} using the {@link DocumentComparator}.
     *
     * @return the result of the comparison
     */
    @Override
    protected DiffResult process(ComparisonState state, DocumentComparator comparator) throws StoreException {
        EncryptedCache encryptedCache = job.getEncryptedCache();
        ActionId id = job.getActionId();
        ComparisonConfig config = job.getConfig();
        OpenConnection connector = job.getConnector();
        FieldMatcherList fields = config.getIgnoredFields();
        String collection = config.getSourceConfig().getCollectionName();
        Object id2 = state.getKey();

        Document live = comparator.findDocument(id2, config.getTargetConfig(), connector);
        // A missing record throws an unchecked RuntimeException, not StoreException. The run loop
        // catches it and fails the job.
        UpdateRecord changeObject = encryptedCache.findDocument(collection, id2.toString(), id)
                .orElseThrow(() -> new RuntimeException("No such document with id: " + id2 + " in Collection History"));
        Document modifiedDocument;
        // With a live document, the recorded update is replayed onto it. Without one, the first
        // state split off the record is used, and the target side of the pair stays null.
        if(live != null) {
            modifiedDocument = DocumentMerger.applyChanges(changeObject, live);
        } else {
            modifiedDocument = DocumentMerger.splitChanges(changeObject).first;
        }
        DocumentPair pair = new DocumentPair(modifiedDocument, live);
        return comparator.compare(pair, state, fields);

    }

}
