/*
 * Stores per-collection action records in a database file, encrypting record keys and payloads
 * through a KeyVault before writing and decrypting them after reading. Public methods turn a
 * caller-supplied name into a triple of identifiers (record id, collection id, document id)
 * through lookupRecord. lookupRecord first checks idCache, which is shared by every instance
 * opened on the same file, and then queries PathIndex. Those identifiers select tables in
 * HistoryTable, ActionTableV1 or ActionTableV2, and the table work runs as a task on the one
 * DatabaseSession. Failures are logged and rethrown as StoreException; the timed constructor
 * instead rethrows a TimeoutException unchanged.
 */
package vault.store;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.pmw.tinylog.Logger;

import t3.core.Unchecked;
import app.update.model.ActionId;
import t3.restore.key.DocumentKey;
import app.storage.BatchCursor;
import app.storage.RecordCursor;
import app.storage.SimpleCursor;
import app.storage.pool.DatabaseManager;
import app.storage.pool.FileNameBuilder;
import t3.app.storage.record.ActionEntry;
import t3.app.storage.record.StringTriple;
import t3.app.storage.record.delete.DeleteBlobRecord;
import t3.app.storage.record.delete.DeleteRecord;
import t3.app.storage.record.update.BlobUpdateRecord;
import t3.app.storage.record.update.UpdateRecord;
import t3.core.storage.session.DatabaseSession;
import t3.core.storage.session.SessionTask;
import t3.core.storage.session.Transactional;
import app.welnerel.ActionTableV1;
import app.welnerel.ActionTableV2;
import app.welnerel.HistoryTable;
import app.welnerel.PathIndex;

public class EncryptedCache {

    /**
     * History table holding ActionEntry rows, addressed by the document id, which is the third
     * part of the triple.
     */
    private final HistoryTable documents;

    /**
     * Holds encrypted DeleteBlobRecord rows, addressed by the collection id, which is the second
     * part of the triple.
     */
    private final ActionTableV1 collections;

    /**
     * Holds encrypted BlobUpdateRecord rows, also addressed by the collection id.
     */
    private final ActionTableV2 indexes;

    /**
     * Maps the HMAC of a name to its identifier triple; each constructor creates its schema.
     */
    private final PathIndex meta;

    /**
     * All four table objects are built on this one session, and every task-based method runs its
     * table calls through it.
     */
    final DatabaseSession executor;

    // One per history file, shared by every store of that file
    private static final ConcurrentHashMap<String, ConcurrentHashMap> idCaches = new ConcurrentHashMap<>();

    // Keyed by the HMAC of the name
    private final ConcurrentHashMap idCache;

    /**
     * Built per instance, and its constructor loads or creates the local key, so every
     * EncryptedCache also opens the key database.
     */
    private final KeyVault crypto;

    public EncryptedCache(FileNameBuilder dbFileName) throws StoreException {
        try {
            String name = dbFileName.buildName();
            // computeIfAbsent gives every instance built for the same file name the same map, so a
            // triple cached by one instance serves the others.
            idCache = idCaches.computeIfAbsent(name, file -> new ConcurrentHashMap<>());
            crypto = new KeyVault();
            executor = new DatabaseSession(DatabaseManager.acquire(name));
            documents = new HistoryTable(executor);
            collections = new ActionTableV1(executor);
            indexes = new ActionTableV2(executor);
            meta = new PathIndex(executor);

            // The schema is created before any lookup can run, because lookupRecord queries this
            // table.
            executor.execute(() -> meta.createSchema());
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    public EncryptedCache(FileNameBuilder dbFileName, long timeout, TimeUnit unit) throws TimeoutException, StoreException {
        try {
            String name = dbFileName.buildName();
            idCache = idCaches.computeIfAbsent(name, file -> new ConcurrentHashMap<>());
            crypto = new KeyVault();
            // Waits at most timeout in unit for the database; a TimeoutException is rethrown as
            // is, so callers can tell it apart from StoreException.
            executor = new DatabaseSession(DatabaseManager.acquireWithTimeout(name, timeout, unit));
            documents = new HistoryTable(executor);
            collections = new ActionTableV1(executor);
            indexes = new ActionTableV2(executor);
            meta = new PathIndex(executor);

            executor.execute(() -> meta.createSchema());
        } catch (TimeoutException e) {
            Logger.error(e);
            throw e;
        } catch (SQLException | CryptoException e) {
            throw new StoreException(e);
        }
    }

    /**
     * Returns the history entries of the named collection whose note is "success", or an empty
     * list when the name has no entry or its document table is not in documents.listTables().
     */
    @Transactional
    public List<ActionEntry> findSuccessful(String collection) throws StoreException {
        try {
            SessionTask<List<ActionEntry>> task = () -> {
                var list = new ArrayList<ActionEntry>();
                var documentId = findDocumentId(collection);
                if (documentId.isPresent()) {
                    String actionTable = documentId.get();
                    // Checking the table list first means a missing table yields an empty list
                    // instead of a failed query.
                    if (documents.listTables().contains(actionTable)) {
                        var entries = documents.findEntries(actionTable);
                        for (var e : entries) {
                            // Calling equals on the literal lets entries with a null note be
                            // skipped without an exception.
                            if ("success".equals(e.getNote())) {
                                list.add(e);
                            }
                        }
                    }
                }
                return list;
            };

            return executor.execute(task);
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Finds the single update record for one document key and action in the collection's
     * ActionTableV2 table. The key is encrypted before the task runs and is compared against the
     * stored key in its encrypted form.
     */
    @Transactional
    public Optional<UpdateRecord> findDocument(String collection, String documentKey, ActionId action) throws StoreException {
        try {
            byte[] encryptedKey = crypto.encrypt(documentKey.getBytes(StandardCharsets.UTF_8));

            SessionTask<Optional<BlobUpdateRecord>> task = () -> {
                // An unknown collection throws inside the task, and the outer catch turns that
                // into a StoreException.
                var collectionId = findCollectionId(collection).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collection));

                return indexes.findByDocumentAndAction(collectionId, encryptedKey, action);
            };

            // Decryption happens after the task returns; Unchecked.toFunction wraps decodeRecord,
            // which throws the checked CryptoException, so it can be passed to Optional.map.
            return executor.execute(task).map(Unchecked.toFunction(this::decodeRecord));
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Returns a ChunkCursor over the collection's ActionTableV1 rows for the action. The lookup
     * and the cursor open run directly rather than inside executor.execute, after checkOpen; the
     * cursor receives this instance together with the raw cursor.
     */
    @Transactional
    public BatchCursor openCollection(String collection, ActionId actionId) throws StoreException {
        try {
            executor.checkOpen();
            var collectionId = findCollectionId(collection).orElseThrow(
                    () -> new RuntimeException("No collection id for collection name: " + collection));

            SimpleCursor simpleCursor = collections.openActionCursor(collectionId, actionId);
            return new ChunkCursor(this, simpleCursor);
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Delegates with limit -1, which opens a cursor over every row for the action.
     */
    @Transactional
    public RecordCursor getCollection(String collection, ActionId actionId) throws StoreException {
        return getCollectionSized(collection, actionId, -1);
    }

    @Transactional
    public RecordCursor getCollectionSized(String collection, ActionId actionId, int limit) throws StoreException {
        try {
            executor.checkOpen();
            var collectionId = findCollectionId(collection).orElseThrow(
                    () -> new RuntimeException("No collection id for collection name: " + collection));

            // Only a limit above zero opens a limited cursor: limit 50 calls openLimitedCursor,
            // while 0 or -1 calls openActionCursor.
            var cursor = limit > 0 ?
                    indexes.openLimitedCursor(collectionId, actionId, limit) :
                    indexes.openActionCursor(collectionId, actionId);

            return new CacheRecordCursor(this, cursor);
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * The ActionTableV1 counterpart of findDocument: it matches the encrypted key and action, then
     * decodes the row with decodeEntry.
     */
    @Transactional
    public Optional<DeleteRecord> findByKey(String collection, String key, ActionId action) throws StoreException {
        try {
            var encryptedKey = crypto.encrypt(key.getBytes(StandardCharsets.UTF_8));

            SessionTask<Optional<DeleteBlobRecord>> task = () -> {
                var collectionId = findCollectionId(collection).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collection));

                return collections.findByDocumentAndAction(collectionId, encryptedKey, action);
            };

            return executor.execute(task).map(Unchecked.toFunction(this::decodeEntry));
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Reads up to max encrypted rows inside the task, then decrypts them after it; if any single
     * row fails to decrypt, the whole call fails with StoreException.
     */
    @Transactional
    public List<DeleteRecord> listDocuments(String collection, ActionId actionId, int max) throws StoreException {
        try {
            List<DeleteBlobRecord> blobs = executor.execute(() -> {
                var collectionId = findCollectionId(collection).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collection));

                return collections.listActions(collectionId, actionId, max);
            });

            // Presized to the row count, since every row yields exactly one decoded record.
            List<DeleteRecord> records = new ArrayList<>(blobs.size());
            for (DeleteBlobRecord next : blobs) {
                records.add(decodeEntry(next));
            }

            return records;
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Resolves the collection id and calls createTable on ActionTableV1 for it; a name without an
     * entry fails with StoreException.
     */
    @Transactional
    public void deleteCollection(String collection) throws StoreException {
        try {
            executor.execute(() -> {
                var collectionId = findCollectionId(collection).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collection));

                collections.createTable(collectionId);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Clears the history entries under the document id resolved from the name, and fails if the
     * name is not registered.
     */
    @Transactional
    public void dropDocuments(String collection) throws StoreException {
        try {
            executor.execute(() -> {
                var collectionId = findDocumentId(collection).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collection));

                documents.clearEntries(collectionId);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Adds one entry to the history table of the named collection, using the document id from the
     * triple.
     */
    @Transactional
    public void insertDocument(String collection, ActionEntry entry) throws StoreException {
        try {
            executor.execute(() -> {
                var collectionId = findDocumentId(collection).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collection));

                documents.insertEntry(collectionId, entry);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    @Transactional
    public int insertAll(String collection, List<DeleteRecord> actions) throws StoreException {
        // Records are encrypted before the try block, so a runtime error during encoding
        // propagates without being logged or wrapped in StoreException.
        List<DeleteBlobRecord> blobs = actions.stream()
                .map(this::encodeEntry)
                .toList();

        try {
            return executor.execute(() -> {
                var collectionId = findCollectionId(collection).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collection));

                // The count returned is the length of the array that insertBatch gives back.
                return collections.insertBatch(collectionId, blobs).length;
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Encrypts every update record and then, in one task, calls createTable before insertBatch so
     * the target table exists when the batch is written; returns insertBatch's count.
     */
    @Transactional
    public int replaceAll(String collection, List<UpdateRecord> actions) throws StoreException {
        List<BlobUpdateRecord> blobs = actions.stream()
                .map(this::encodeRecord)
                .toList();

        try {
            return executor.execute(() -> {
                var collectionId = findCollectionId(collection).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collection));

                indexes.createTable(collectionId);
                return indexes.insertBatch(collectionId, blobs);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Returns the count reported by documents.updateEntry for the entry under the collection's
     * document id.
     */
    @Transactional
    public int updateDocument(String collection, ActionEntry entry) throws StoreException {
        try {
            return executor.execute(() -> {
                var collectionId = findDocumentId(collection).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collection));

                return documents.updateEntry(collectionId, entry);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Removes every row for one action from ActionTableV1, ActionTableV2 and the history table.
     */
    @Transactional
    public void removeCollection(String collection, ActionId id) throws StoreException {
        try {
            executor.execute(() -> {
                var documentId = findDocumentId(collection).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collection));

                // Both identifiers are resolved before any delete, so an unregistered name fails
                // before anything is removed.
                var collectionId = findCollectionId(collection).orElseThrow(
                        () -> new RuntimeException("No collection id for collection name: " + collection));

                collections.deleteActions(collectionId, id);
                indexes.deleteActions(collectionId, id);
                documents.deleteEntries(documentId, id);
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Registers the name's HMAC in PathIndex only when no entry exists, so repeated calls leave
     * one entry; idCache is not touched.
     */
    @Transactional
    public void ensureEntry(String keyValue) throws StoreException {
        try {
            String hashKey = crypto.hashKey(keyValue);

            executor.execute(() -> {
                if (meta.findEntry(hashKey).isEmpty()) {
                    meta.addEntry(hashKey);
                }
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Does nothing unless meta.canModify() is true; otherwise it drops the document and
     * ActionTableV1 tables and removes the name's entry, skipping each step whose identifier is
     * absent.
     */
    @Transactional
    public void deleteEverything(String keyValue) throws StoreException {
        try {
            executor.execute(() -> {
                if (meta.canModify()) {
                    // The tables are dropped before the entry is removed because their ids are
                    // found through that entry.
                    Optional<String> documentId = findDocumentId(keyValue);
                    if (documentId.isPresent()) {
                        documents.dropTable(documentId.get());
                    }

                    var collectionId = findCollectionId(keyValue);
                    if (collectionId.isPresent()) {
                        collections.dropTable(collectionId.get());
                    }

                    var recordId = findRecordId(keyValue);
                    if (recordId.isPresent()) {
                        meta.removeEntry(recordId.get());
                        idCache.remove(recordId.get());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Renames the PathIndex entry from the old name's hash to the new name's hash. It returns true
     * only when exactly one row changed, and false when canModify() is false.
     */
    @Transactional
    public boolean unregisterKey(String oldKeyValue, String newKeyValue) throws StoreException {
        try {
            // Both hashes are computed before the task, so only table calls run inside the
            // session.
            String oldHashKey = crypto.hashKey(oldKeyValue);
            String newHashKey = crypto.hashKey(newKeyValue);

            boolean renamed = executor.execute(() -> {
                if (meta.canModify()) {
                    return meta.renameEntry(oldHashKey, newHashKey) == 1;
                } else {
                    return false;
                }
            });

            // The triple cached under the old hash is evicted only after a successful rename, so
            // later lookups of the old name go back to PathIndex.
            if (renamed) {
                idCache.remove(oldHashKey);
            }

            return renamed;
        } catch (Exception e) {
            Logger.error(e);
            throw new StoreException(e);
        }
    }

    /**
     * Each helper returns one part of the triple: the first part is the record id passed to
     * meta.removeEntry, the second is the collection id for ActionTableV1 and ActionTableV2, and
     * the third is the document id for the history table.
     */
    private Optional<String> findRecordId(String keyValue) throws SQLException {
        return lookupRecord(keyValue).map(StringTriple::getFirst);
    }

    private Optional<String> findCollectionId(String keyValue) throws SQLException {
        return lookupRecord(keyValue).map(StringTriple::getSecond);
    }

    private Optional<String> findDocumentId(String keyValue) throws SQLException {
        return lookupRecord(keyValue).map(StringTriple::getThird);
    }

    /**
     * Hits are served from idCache, and misses query PathIndex and cache only triples that were
     * found. A name with no entry is therefore queried again on every call, and is found once it
     * is registered later.
     */
    private Optional<StringTriple> lookupRecord(String keyValue) throws SQLException {
        String hashKey = crypto.hashKey(keyValue);

        StringTriple cached = (StringTriple) idCache.get(hashKey);
        if (cached != null) {
            return Optional.of(cached);
        }

        Optional<StringTriple> entry = meta.findEntry(hashKey);

        if (entry.isEmpty()) {
            return Optional.empty();
        }

        StringTriple existingRecord = entry.get();
        idCache.put(hashKey, existingRecord);
        return Optional.of(existingRecord);
    }

    /**
     * Action and time are kept unencrypted, while the key, as chars, and the data bytes are
     * encrypted with the vault's key.
     */
    private DeleteBlobRecord encodeEntry(DeleteRecord entry) {
        var action = entry.getAction();
        var time = entry.getTime();
        var encryptedKey = crypto.encryptChars(entry.getKey().toCharArray());
        var encryptedData = crypto.encrypt(entry.dataBytes());

        return new DeleteBlobRecord(action, encryptedKey, time, encryptedData);
    }

    /**
     * Reverses encodeEntry; a CryptoException from either decryption propagates to the caller, and
     * listDocuments turns it into StoreException.
     */
    DeleteRecord decodeEntry(DeleteBlobRecord entry) throws CryptoException {
        var action = entry.getAction();
        var time = entry.getTime();
        var key = crypto.decryptToString(entry.getKey());
        var data = crypto.decrypt(entry.dataBytes());

        return new DeleteRecord(action, key, time, data);
    }

    private BlobUpdateRecord encodeRecord(UpdateRecord action) {
        var actionId = action.getAction();
        var creationTime = action.getTime();

        // The changes are serialised to JSON and then encrypted as UTF-8 bytes.
        String json = UpdateRecord.toShellJson(action.getChanges());
        var encryptedPatch = crypto.encrypt(json.getBytes(StandardCharsets.UTF_8));

        // The summary's id and its text form are encrypted separately and become the first two
        // constructor arguments.
        var keyBytes = crypto.encryptChars(action.getSummary().getId().toString().toCharArray());
        var recordBytes = crypto.encryptChars(action.getSummary().toText().toCharArray());

        return new BlobUpdateRecord(keyBytes, recordBytes, actionId, creationTime, encryptedPatch);
    }

    /**
     * Rebuilds an UpdateRecord from action, time, the decrypted patch and a document key parsed
     * from the decrypted getAfter() bytes; a decryption failure surfaces as CryptoException.
     */
    UpdateRecord decodeRecord(BlobUpdateRecord entry) throws CryptoException {
        var actionId = entry.getAction();
        var time = entry.getTime();

        var encryptedPatch = entry.getPatch();
        var jsonPatch = crypto.decryptToString(encryptedPatch);

        var keyBytes = entry.getAfter();
        var keyId = crypto.decryptToString(keyBytes);

        var changes = UpdateRecord.parseChanges(jsonPatch);
        return new UpdateRecord(DocumentKey.parse(keyId), actionId, time, changes);
    }
}
