package t3.utils.nodes;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.OpenConnection;

/**
 * A node of the tree of a MongoDB connection: the connection itself, its databases, and their
 * collections and views. A node's children are read from the server the first time they are
 * asked for; a node whose children could not be read is unavailable.
 */
public abstract class ConnectionTreeNode {

    private final String name;
    private final ConnectionTreeNode parent;
    private boolean unavailable;

    protected ConnectionTreeNode(String name, ConnectionTreeNode parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    /** The text shown for the node. */
    public String getDisplayName() {
        return name;
    }

    /** The node this one sits under; null for a connection. */
    public ConnectionTreeNode getParent() {
        return parent;
    }

    /** The connection node (top of the tree) the node belongs to. */
    public ConnectionNode getDataSource() {
        return parent == null ? (ConnectionNode) this : parent.getDataSource();
    }

    /** The live connection the node belongs to. */
    public OpenConnection getConnection() {
        return parent.getConnection();
    }

    /** The colour of the node's connection; null when it has none. */
    public Color getColor() {
        OpenConnection connection = getConnection();
        return connection == null || connection.getConfig() == null ? null : connection.getConfig().getColorSettings().getColor();
    }

    /** Whether reading the node's content from the server failed. */
    public boolean isUnavailable() {
        return unavailable;
    }

    protected void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
