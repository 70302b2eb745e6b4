package t3.utils.nodes.replica;

import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.nodes.DatabaseNode;

/**
 * A database as one server of a replica set holds it, in the connection's tree; scripts and SQL
 * queries open on its database.
 */
public class ReplicaNode extends ConnectionTreeNode {

    public ReplicaNode(String name, ConnectionTreeNode parent) {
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
