package t3.utils.nodes;

/**
 * A leaf of the connection's tree that belongs to a database given apart from its place in the
 * tree (its filter); scripts opened on the leaf use that database.
 */
public class FilterableLeaf extends ConnectionTreeNode {

    private final DatabaseNode filter;

    public FilterableLeaf(String name, ConnectionTreeNode parent, DatabaseNode filter) {
        super(name, parent);
        this.filter = filter;
    }

    /** The database the leaf belongs to; null for none. */
    public DatabaseNode getFilter() {
        return filter;
    }
}
