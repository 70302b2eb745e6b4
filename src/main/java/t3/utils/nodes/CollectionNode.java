package t3.utils.nodes;

/**
 * A collection of a database in a connection's tree.
 */
public class CollectionNode extends ConnectionTreeNode implements t3.utils.tree.NamedNode, CollectionInfo {

    /** Whether the node is hidden by the name filter of the tree that shows it. */
    private volatile boolean filtered;

    public CollectionNode(String name, DatabaseNode database) {
        super(name, database);
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public DatabaseNode getDatabase() {
        return (DatabaseNode) getParent();
    }

    public String getDatabaseName() {
        return getParent().getName();
    }

    @Override
    public boolean isDatabase() {
        return false;
    }

    @Override
    public DatabaseNode getDatabaseNode() {
        return getDatabase();
    }

    /** Collections of the system databases (admin, local, config) are left out of what is picked. */
    @Override
    public boolean isHidden() {
        return !isUserDatabase(getDatabaseName());
    }

    /** Whether the server keeps the collection as a time series collection. */
    public boolean isTimeSeries() {
        return Boolean.TRUE.equals(getConnection().isTimeSeries(getDatabaseName(), getName()));
    }

    /** Whether the database holds the user's data: any but admin, local and config. */
    public static boolean isUserDatabase(String databaseName) {
        return !"admin".equals(databaseName) && !"local".equals(databaseName) && !"config".equals(databaseName);
    }
}
