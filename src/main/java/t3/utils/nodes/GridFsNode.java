package t3.utils.nodes;

/**
 * A GridFS bucket of a database, in the connection's tree.
 */
public class GridFsNode extends DataSource2 {

    public GridFsNode(String name, DataSource2 parent) {
        super(name, parent);
    }

    /**
     * @return the name of the database node this node sits under, or null when it is under none
     */
    public String getDatabaseName() {
        for (DataSource2 node = getParent(); node != null; node = node.getParent()) {
            if (node instanceof DatabaseNode) {
                return node.getName();
            }
        }
        return null;
    }
}
