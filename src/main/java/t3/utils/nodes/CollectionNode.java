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
}
