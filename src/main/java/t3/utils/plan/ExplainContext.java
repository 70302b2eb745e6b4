package t3.utils.plan;

import java.util.ArrayDeque;
import java.util.Deque;

import org.bson.Document;

import app.utils.connman.OpenConnection;

/**
 * What the stages of one explain result are parsed against: the connection that collection
 * statistics are read from and the namespace ("db.collection") of the stage being built. Nested
 * plans push their own namespace while their stages are built.
 */
public class ExplainContext {

    private final OpenConnection connection;

    private final Deque<String> namespaces = new ArrayDeque<>();

    /**
     * @param connection  The connection the explain ran on; null when there is none, and then no
     *                    statistics are known
     * @param namespace   The namespace of the explained query, or null
     */
    public ExplainContext(OpenConnection connection, String namespace) {
        this.connection = connection;
        if (namespace != null) {
            namespaces.push(namespace);
        }
    }

    public void pushNamespace(String namespace) {
        namespaces.push(namespace);
    }

    public void popNamespace() {
        namespaces.pop();
    }

    /**
     * The current namespace, "db.collection", or "" when none is known.
     */
    public String getQualifiedName() {
        final String ns = namespaces.peek();
        return ns == null ? "" : ns;
    }

    /**
     * The part of the namespace before the first dot.
     */
    public String getDatabaseName() {
        final String ns = getQualifiedName();
        final int dot = ns.indexOf('.');
        return dot < 0 ? ns : ns.substring(0, dot);
    }

    /**
     * The part of the namespace after the first dot (collection names may hold dots).
     */
    public String getCollectionName() {
        final String ns = getQualifiedName();
        final int dot = ns.indexOf('.');
        return dot < 0 ? "" : ns.substring(dot + 1);
    }

    /**
     * Statistics known without asking the server: an empty document when there is no connection,
     * so that no estimate is made; null when they are to be read through {@link #getStatistics()}.
     */
    public Document getStatsDocument() {
        return connection == null ? new Document() : null;
    }

    public OpenConnection.Statistics getStatistics() {
        return connection.getStatistics();
    }
}
