package t3.utils.transfer.docs.source;

import java.util.function.Consumer;

import com.mongodb.client.MongoClient;

import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionException;
import app.utils.document.RootNode;
import t3.utils.connman.cache.ConnectionProvider;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;

/**
 * Reads the documents of a MongoDB query, for a transfer, a preview or a scan. The connection is
 * either given open or taken from a provider when the session opens, and released on close.
 */
public class DocumentImportSession implements DocumentSource {

    /**
     * The query read; callers may still narrow it (e.g. a limit) before the session opens.
     */
    public final CursorQuery query;
    private final ConnectionProvider provider;
    private OpenConnection connection;
    private final boolean noCursorTimeout;
    private final boolean countDocuments;

    /**
     * @param noCursorTimeout keep the server cursor open however long the reading takes
     * @param countDocuments  count the documents the query returns, for the progress; without it
     *                        the count is unknown
     */
    public DocumentImportSession(OpenConnection connection, CursorQuery query, boolean noCursorTimeout, boolean countDocuments) {
        this.connection = connection;
        this.provider = null;
        this.query = query;
        this.noCursorTimeout = noCursorTimeout;
        this.countDocuments = countDocuments;
    }

    public DocumentImportSession(ConnectionProvider provider, CursorQuery query, boolean noCursorTimeout, boolean countDocuments) {
        this.connection = null;
        this.provider = provider;
        this.query = query;
        this.noCursorTimeout = noCursorTimeout;
        this.countDocuments = countDocuments;
    }

    private synchronized OpenConnection connection() {
        if (connection == null) {
            try {
                connection = provider.getConnection();
            } catch (ConnectionException e) {
                throw new IllegalStateException("Could not connect to " + provider.getConnectionInfo(), e);
            }
        }
        return connection;
    }

    public MongoClient getClient() {
        return connection().getClient();
    }

    @Override
    public void open(Consumer statusConsumer) {
        if (statusConsumer != null) {
            statusConsumer.accept("Reading documents of " + getDisplayString());
        }
        query.setConnection(connection());
        if (noCursorTimeout && query instanceof FindQuery) {
            ((FindQuery) query).setNoCursorTimeout(true);
        }
    }

    /**
     * Opens the session without status messages.
     */
    public void start() {
        open(null);
    }

    @Override
    public void close() {
        query.closeCursor();
        if (provider != null && connection != null) {
            provider.release();
            connection = null;
        }
    }

    @Override
    public long getDocumentCount() {
        if (!countDocuments) {
            return -1;
        }
        try {
            return query.count();
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not count the documents of {}", getDisplayString());
            return -1;
        }
    }

    @Override
    public String getDisplayString() {
        return query.getNamespace();
    }

    @Override
    public DocumentCursor createCursor() {
        return new QueryCursor(query);
    }

    /**
     * Same as {@link #createCursor()}.
     */
    public DocumentCursor getCursor() {
        return createCursor();
    }

    /** Turns the documents of the query into trees, counting them. */
    private static final class QueryCursor implements DocumentCursor {
        private final CursorQuery query;
        private long transferred;

        QueryCursor(CursorQuery query) {
            this.query = query;
        }

        @Override
        public boolean hasNext() {
            return query.hasNext();
        }

        @Override
        public RootNode next() {
            transferred++;
            return JsonParser.toTree(query.nextDocument());
        }

        @Override
        public long getTransferred() {
            return transferred;
        }
    }
}
