package t3.utils.nodes;

/**
 * A collection of a database in a connection's tree.
 */
public class CollectionNode extends DataSource2 {

    public CollectionNode(String name, DatabaseNode database) {
        super(name, database);
    }

    public DatabaseNode getDatabase() {
        return (DatabaseNode) getParent();
    }

    public String getDatabaseName() {
        return getParent().getName();
    }

    /** Whether the database holds the user's data: any but admin, local and config. */
    public static boolean isUserDatabase(String databaseName) {
        return !"admin".equals(databaseName) && !"local".equals(databaseName) && !"config".equals(databaseName);
    }
}
