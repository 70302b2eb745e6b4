package t3.utils.nodes;

/**
 * A shard of a sharded connection, in the connection's tree.
 */
public class ShardNode extends ConnectionTreeNode {

    public ShardNode(String name, ConnectionTreeNode parent) {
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
