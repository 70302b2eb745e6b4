package t3.utils.nodes;

/**
 * A view of a database in a connection's tree: read like a collection.
 */
public class ViewTreeNode extends CollectionNode {

    public ViewTreeNode(String name, DatabaseNode database) {
        super(name, database);
    }
}
