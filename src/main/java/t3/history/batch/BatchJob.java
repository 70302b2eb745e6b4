package t3.history.batch;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.comparison.ComparisonConfig;
import app.update.model.ActionId;
import app.utils.connman.OpenConnection;
import app.storage.pool.FileNameBuilder;
import t3.app.storage.record.ChangeType;
import t3.purge.HistorySet;
import t3.restore.key.DocumentPairCache;
import vault.store.EncryptedCache;
import vault.store.StoreException;

/**
 * A scan of one recorded history action against the live collection, and the comparisons the
 * history views page through: what the action is (connection, collection, action id, delete or
 * update), the documents the scan found (conflicting ones, or all of them for a preview) and the
 * diff results of the rows being compared.
 */
public class BatchJob {

    private final OpenConnection connector;
    private final ComparisonConfig config;
    private final ActionId actionId;
    private final ChangeType meta;
    private final boolean preview;
    private final HistorySet history;
    private final DocumentPairCache cache = DocumentPairCache.create();
    private EncryptedCache encryptedCache;

    private List items;
    private int offset;
    private int limit;
    private CompletableFuture<BatchJob> results = new CompletableFuture<>();
    private List pageResults;

    BatchJob(OpenConnection connector, ComparisonConfig config, ActionId actionId, ChangeType meta, boolean preview) {
        this.connector = connector;
        this.config = config;
        this.actionId = actionId;
        this.meta = meta;
        this.preview = preview;
        this.history = new HistorySet(config);
        this.history.setStore(meta);
    }

    public OpenConnection getConnector() {
        return connector;
    }

    /** The collections compared: the history of the source collection against its live data. */
    public ComparisonConfig getConfig() {
        return config;
    }

    public ActionId getActionId() {
        return actionId;
    }

    /** Delete or Update: what the action did, and so how it is restored. */
    public ChangeType getMeta() {
        return meta;
    }

    /** True for a preview, which lists every document of the action rather than the conflicts. */
    public boolean isPreview() {
        return preview;
    }

    /** The documents the scan found: their keys and, once filled, their comparison states. */
    public HistorySet getHistory() {
        return history;
    }

    /** Document pairs already read, so a page compares them without reading them again. */
    public DocumentPairCache getCache() {
        return cache;
    }

    /**
     * The history store of the connection's database, opened on first use.
     */
    public synchronized EncryptedCache getEncryptedCache() throws StoreException {
        if (encryptedCache == null) {
            encryptedCache = new EncryptedCache(new FileNameBuilder(connector, config.getSourceConfig().getDatabaseName()));
        }
        return encryptedCache;
    }

    /** The comparison states of the rows to compare. */
    public List getItems() {
        return items;
    }

    /** Sets the rows to compare: limit rows of the states, from offset on; a new page to wait for. */
    public void setItems(List items, int offset, int limit) {
        this.results = new CompletableFuture<>();
        this.items = items;
        this.offset = offset;
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    /** The diff results of the rows, once compared. */
    public List getResults() {
        return pageResults;
    }

    public void setResults(List results) {
        this.pageResults = results;
        this.results.complete(this);
    }

    public void fail(Throwable error) {
        this.results.completeExceptionally(error);
    }

    /** Completes with this job when the rows of the page are compared, or with the error that stopped them. */
    public CompletableFuture<BatchJob> getFuture() {
        return results;
    }
}
