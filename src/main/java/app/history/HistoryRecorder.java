package app.history;

import java.time.LocalDateTime;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.storage.pool.FileNameBuilder;
import app.update.convert.CompositeConverter;
import app.update.convert.DiffConverter;
import app.update.convert.DocumentSerializer;
import app.update.model.ActionId;
import app.update.model.DocumentTrees;
import app.update.model.UpdateContext;
import app.utils.connman.CollectionHistoryOptions;
import app.utils.connman.OpenConnection;
import t3.app.storage.record.ActionEntry;
import t3.app.storage.record.ChangeType;
import t3.app.storage.record.delete.DeleteRecord;
import t3.app.storage.record.update.UpdateRecord;
import t3.core.history.HistoryOptions;
import t3.history.ui.CollectionHistorySupport;
import t3.utils.preferences.AppPreferences;
import t3.utils.stream.CommandBuilder;
import vault.store.EncryptedCache;
import vault.store.StoreException;

/**
 * Records the edits made from the documents view in the collection history: the document before
 * and after an edit become one update action of the collection, removed documents one delete
 * action, in the history store of the connection and database that the Collection History tab
 * reads.
 */
public final class HistoryRecorder {

    private HistoryRecorder() {
    }

    /**
     * The history settings of a write on the connection: history is on when the connection always
     * records, or follows the global default and that is on; updates are then added to the history
     * by default when the connection (or the global default it follows) records updates.
     */
    public static HistoryOptions optionsFor(OpenConnection connection) {
        CollectionHistoryOptions own = connection.getSettings().getCollectionHistoryOptions();
        boolean available = CollectionHistorySupport.isAvailable();
        boolean enabled = isEnabled(own);
        boolean recordUpdate = own.isAlwaysEnabled() ? own.isRecordUpdate() : AppPreferences.getInstance().isRecordUpdate();
        return new HistoryOptions(available, enabled, true, true, available && enabled && recordUpdate);
    }

    /**
     * Whether documents removed on the connection are recorded: history is on for it (as for
     * updates) and it, or the global default it follows, records deletions.
     */
    public static boolean recordsDeletion(OpenConnection connection) {
        CollectionHistoryOptions own = connection.getSettings().getCollectionHistoryOptions();
        return CollectionHistorySupport.isAvailable() && isEnabled(own)
                && (own.isAlwaysEnabled() ? own.isRecordDeletion() : AppPreferences.getInstance().isRecordDeletion());
    }

    private static boolean isEnabled(CollectionHistoryOptions own) {
        return own.isAlwaysEnabled() || own.isUseGlobalDefault() && AppPreferences.getInstance().isCollectionHistoryEnabled();
    }

    /**
     * Records the update of one document as a successful action of the collection; an update that
     * changed no field records nothing. A store that can't be written is logged, the edit stands.
     */
    public static void recordUpdate(OpenConnection connection, String databaseName, String collectionName,
            Document update, Document before, Document after) {
        ActionId actionId = ActionId.fromId(System.currentTimeMillis());
        LocalDateTime time = LocalDateTime.now();
        DocumentTrees trees = new DocumentTrees(CommandBuilder.toRootNode(before), CommandBuilder.toRootNode(after));
        store(connection, databaseName, collectionName, actionId, time,
                new DiffConverter(new UpdateContext(actionId, time, update, trees, null, null)).convert(List.of(before)));
    }

    /**
     * Records an update document ($set, $unset and $rename; other operators are not recorded)
     * applied to the documents, given as they were before it.
     */
    public static void recordUpdates(OpenConnection connection, String databaseName, String collectionName,
            Document update, List<Document> before) {
        ActionId actionId = ActionId.fromId(System.currentTimeMillis());
        LocalDateTime time = LocalDateTime.now();
        store(connection, databaseName, collectionName, actionId, time,
                new CompositeConverter(new UpdateContext(actionId, time, update, null, null, false)).convert(before));
    }

    private static void store(OpenConnection connection, String databaseName, String collectionName, ActionId actionId,
            LocalDateTime time, List<UpdateRecord> records) {
        if (records.isEmpty()) {
            return;
        }
        long totalLength = records.stream().mapToLong(UpdateRecord::dataLength).sum();
        try {
            EncryptedCache history = new EncryptedCache(new FileNameBuilder(connection, databaseName));
            history.ensureEntry(collectionName);
            history.replaceAll(collectionName, records);
            // the count is of documents: the $set, $unset and $rename of one document are records of their own
            int count = (int) records.stream().map(UpdateRecord::getSummary).distinct().count();
            history.insertDocument(collectionName, new ActionEntry(actionId, time, count, totalLength,
                    ChangeType.Update, ActionEntry.SUCCESS));
        } catch (StoreException e) {
            Logger.error(e, "Couldn't record the update of {}.{} in the collection history", databaseName,
                    collectionName);
        }
    }

    /**
     * Records the removal of the documents, each kept whole so that the history can restore it, as
     * one successful action of the collection; no documents record nothing.
     */
    public static void recordDelete(OpenConnection connection, String databaseName, String collectionName,
            List<Document> deleted) {
        if (deleted.isEmpty()) {
            return;
        }
        ActionId actionId = ActionId.fromId(System.currentTimeMillis());
        LocalDateTime time = LocalDateTime.now();
        List<DeleteRecord> records = new DocumentSerializer(new UpdateContext(actionId, time, null, null, null, null))
                .convert(deleted);
        long totalLength = records.stream().mapToLong(DeleteRecord::dataLength).sum();
        try {
            EncryptedCache history = new EncryptedCache(new FileNameBuilder(connection, databaseName));
            history.ensureEntry(collectionName);
            // creates the collection's table of removed documents when it has none yet
            history.deleteCollection(collectionName);
            history.insertAll(collectionName, records);
            history.insertDocument(collectionName, new ActionEntry(actionId, time, records.size(), totalLength,
                    ChangeType.Delete, ActionEntry.SUCCESS));
        } catch (StoreException e) {
            Logger.error(e, "Couldn't record the removal from {}.{} in the collection history", databaseName,
                    collectionName);
        }
    }
}
