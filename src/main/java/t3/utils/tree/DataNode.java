package t3.utils.tree;

import app.utils.connman.OpenConnection;
import t3.utils.nodes.DatabaseNode;

/**
 * A database or collection of a connection's tree, as a page that picks one of them sees it.
 */
public interface DataNode {

    /** Whether the node is a database rather than a collection. */
    boolean isDatabase();

    String getName();

    OpenConnection getConnection();

    /** The database node itself, or the one the collection sits in. */
    DatabaseNode getDatabaseNode();

    String getDatabaseName();
}
