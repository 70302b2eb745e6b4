package t3.utils.nodes;

/**
 * A GridFS bucket of a database, in the connection's tree.
 */
public class GridFsNode extends ConnectionTreeNode {

    public GridFsNode(String name, ConnectionTreeNode parent) {
        super(name, parent);
    }

    /**
     * @return the name of the database node this node sits under, or null when it is under none
     */
    public String getDatabaseName() {
        for (ConnectionTreeNode node = getParent(); node != null; node = node.getParent()) {
            if (node instanceof DatabaseNode) {
                return node.getName();
            }
        }
        return null;
    }
}
