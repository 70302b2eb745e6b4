/*
 * Base for MongoDB read queries that open a cursor lazily and can reopen it from where reading
 * stopped. A subclass builds the iterable from its methods in buildIterable. getCursor opens it
 * through openCursor, and hasNext and nextDocument read through that cursor. closeCursor drops
 * both the cursor and the iterable, so the next read rebuilds the iterable with the current skip,
 * consumed count and batch size. The connection is fixed once it is assigned, and the database and
 * collection names must be set before a cursor can open.
 */
package t3.utils.query;

import com.google.common.base.Strings;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import t3.utils.plan.ExplainOptions;
import t3.utils.plan.ExplainResult;

public abstract class CursorQuery extends BaseQuery {

    private OpenConnection connection = null;
    /**
     * The iterable the cursor is opened from.
     */
    private MongoIterable iterable;
    private MongoCursor cursor = null;
    private String json = null;
    protected int skipCount = 0;
    /**
     * Number of documents already read; FindQuery adds it to the skip and subtracts it from the
     * limit when it rebuilds the iterable.
     */
    protected int consumedCount = 0;
    private boolean keepOpen = false;
    /**
     * Zero means no batch size is applied.
     */
    protected int batchSize = 0;

    protected CursorQuery(OpenConnection conn, String dbName, String collName, CursorMethodList optionList) {
        super(dbName, collName, optionList);
        if (conn != null) {
            setConnection(conn);
        }
        // toJson is the subclass override, and it runs before the subclass constructor body has
        // set its own fields, which is why FindQuery sets the JSON again.
        setJson(StringUtils.trimToEmpty(toJson()));
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public abstract void applyNoCursorTimeout();

    public final long count() {
        return countWithTimeout(0);
    }

    public abstract long countWithTimeout(long timeoutMs) throws MongoExecutionTimeoutException;

    public abstract ExplainResult explain(ExplainOptions explainOptions);

    public OpenConnection getConnection() {
        return connection;
    }

    public void setConnection(OpenConnection connection) {
        // Once a connection is held, only that same instance may be passed again; any other value,
        // including null, throws, and the held connection is never replaced.
        if (this.connection != null) {
            if (this.connection != connection) {
                throw new IllegalStateException("a different connection has already been assigned for this query");
            }
        } else {
            this.connection = connection;
        }
    }

    /**
     * Returns whether a read cursor is currently open.
     */
    public synchronized boolean isOpen() {
        return cursor != null;
    }

    protected abstract void buildIterable();

    public MongoCollection getCollection() {
        MongoDatabase db = getDatabase();
        if (Strings.isNullOrEmpty(getCollectionName())) {
            throw new IllegalStateException("Collection name has not been set");
        }
        return db.getCollection(getCollectionName());
    }

    public MongoDatabase getDatabase() {
        OpenConnection v = getConnection();
        if (v == null) {
            throw new IllegalStateException("Connection has not been set");
        }
        if (StringUtils.isBlank(getDatabaseName())) {
            throw new IllegalStateException("Database name has not been set");
        }
        return v.getDatabase(getDatabaseName());
    }

    protected void setIterable(MongoIterable iterable) {
        this.iterable = iterable;
        applyBatchSize();
    }

    protected synchronized MongoCursor openCursor() {
        // -- Build the iterable and get cursor:
        if (iterable == null) {
            buildIterable();
        }
        return iterable.iterator();
    }

    /**
     * Returns a cursor for this data query. If there is no open cursor, the method first opens
     * a new cursor. The calling code should not close the cursor directly but instead call {@link CursorQuery#closeCursor()}.
     * @return The open cursor.
     */
    public MongoCursor getCursor() {
        // The same cursor is returned on every call until closeCursor clears it.
        if (cursor == null) {
            cursor = openCursor();
        }
        return cursor;
    }

    /**
     * Sets the skip value.
     * Calling this method closes the currently open cursor, if it's open.
     * @param skipSpec The skip value.
     */
    public void setSkipCount(int skipSpec) {
        this.skipCount = skipSpec;
        // Closing makes the next read rebuild the iterable with the new value.
        closeCursor();
    }

    public void setConsumedCount(int count) {
        this.consumedCount = count;
        closeCursor(); // Close the cursor so that "consumedCount" is used in the next opening.
    }

    public void setBatchSizeValue(int batchSize) {
        // A value of zero or less keeps the previous batch size, which is still reapplied to any
        // current iterable.
        if (batchSize > 0) {
            this.batchSize = batchSize;
        }
        applyBatchSize();
    }

    private void applyBatchSize() {
        // With no iterable yet there is nothing to set; setIterable calls this again, so a batch
        // size given earlier still takes effect once the iterable is built.
        if (iterable == null) {
            return;
        }
        if (batchSize > 0) {
            Logger.debug("Mongo Iterable batch size is set to " + batchSize);
            iterable.batchSize(batchSize);
        }
    }

    public boolean hasNext() {
        return getCursor().hasNext();
    }

    public Document nextDocument() {
        return (Document) getCursor().next();
    }

    /**
     * Forces closing the read cursor or doing nothing if the cursor is not open.
     */
    public synchronized void closeCursor() {
        if (cursor == null) {
            return;
        }
        try {
            Logger.debug(String.format("Closing cursor %s", System.identityHashCode(cursor)));
            cursor.close();
        } catch (Exception ex) {
            // A failed close is only logged and never reaches the caller.
            Logger.debug(ex, "Failed to close mongo cursor");
        } finally {
            // Both are cleared even when close fails, so the next read opens a fresh cursor from a
            // rebuilt iterable.
            cursor = null;
            iterable = null;
        }
    }

    protected CursorQuery copyState() throws CloneNotSupportedException {
        CursorQuery result = (CursorQuery) super.copyBase();
        // The copy starts with no cursor and with zero skip and consumed counts, so reading it
        // begins from the start rather than where this query stopped.
        result.cursor = null;
        result.iterable = null;
        result.skipCount = 0;
        result.consumedCount = 0;
        return result;
    }

    public CursorQuery copy() {
        try {
            return copyState();
        } catch (CloneNotSupportedException ex) {
            // Returns null if cloning is refused.
            return null;
        }
    }

    public abstract String toJson();

    protected MongoIterable getIterable() {
        return iterable;
    }

    public void onAttach(OpenConnection connection) {
    }

    public Set getFlags() {
        return null;
    }

    public final String getNamespace() {
        List namespaceParts = new ArrayList<>();
        if (StringUtils.isNotBlank(getDatabaseName())) {
            namespaceParts.add(getDatabaseName());
        }
        if (StringUtils.isNotBlank(getCollectionName())) {
            namespaceParts.add(getCollectionName());
        }
        // Blank parts are left out: database "shop" and collection "orders" give "shop.orders", a
        // collection "orders" alone gives "orders", and two blank names give an empty string.
        return StringUtils.join(namespaceParts, ".");
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    @Override
    protected BaseQuery copyBase() throws CloneNotSupportedException {
        return copyState();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyState();
    }
}
