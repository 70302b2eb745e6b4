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
import t3.restore.format.RawDocumentParser;
import t3.app.storage.record.delete.DeleteRecord;
import vault.store.EncryptedCache;
import vault.store.StoreException;
import app.utils.connman.OpenConnection;

/**
 * A {@link HistoryTask} implementation that handles the comparison between a {@link Document} from Collection History
 * and a {@link Document} from the target storage. The operation must have been {@link DeleteRecord} in order to be
 * processed as such.
 */
public class SnapshotTask extends HistoryTask {

    public SnapshotTask(BatchJob action) {
        super(action);
    }

    /**
     * Retrieves the required artifacts from {@link BatchJob} instance, loads the deleted {@link Document} from
     * the vault, and uses {@link DocumentComparator} to compare it with the live {@link Document} from target storage.
     *
     * @exception StoreException throws if an error occurs while reading from the vault
     *
     * @return the result of the comparison
     */
    @Override
    protected DiffResult process(ComparisonState state, DocumentComparator comparator) throws StoreException {
        EncryptedCache encryptedCache = job.getEncryptedCache();
        ActionId id = job.getActionId();
        ComparisonConfig config = job.getConfig();
        FieldMatcherList fields = config.getIgnoredFields();
        OpenConnection connector = job.getConnector();
        String collection = config.getSourceConfig().getCollectionName();
        Object documentId = state.getKey();

        // This is the current document in target storage, looked up with the target config.
        Document live = comparator.findDocument(documentId, config.getTargetConfig(), connector);
        // The vault is queried with the string form of the id, not the id object itself.
        Document dead = loadSnapshot(documentId.toString(), id, collection, encryptedCache);
        // The deleted snapshot is the source side and the live document is the target side. This
        // matches the first/second order used for cached pairs.
        DocumentPair pair = new DocumentPair(dead, live);
        return comparator.compare(pair, state, fields);

    }

    /**
     * Loads the deleted {@link Document} from the vault.
     *
     * @param key				The id of the deleted document
     * @param actionId			{@link ActionId} of the action on which the document was deleted
     * @param collection		The name of the collection
     * @param encryptedCache	{@link EncryptedCache} connection interface for the vault
     *
     * @exception StoreException throws if an error occurs while reading from the vault
     *
     * @return {@link Document} of the deleted document with its previous state
     */
    protected Document loadSnapshot(String key, ActionId actionId, String collection, EncryptedCache encryptedCache) throws StoreException {
        Document deleted = null;
        try {
            // A missing record and a parse failure both reach the caller as StoreException,
            // because the catch below wraps every exception, including the RuntimeException thrown
            // here.
            DeleteRecord record = encryptedCache.findByKey(collection, key, actionId)
                    .orElseThrow(() -> new RuntimeException("No such document with id: " + key + " in Collection History"));
            deleted = RawDocumentParser.parse(record);
        } catch (Exception e) {
            throw new StoreException(e);
        }

        return deleted;

    }

}
