package t3.utils.nodes;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * A database of a connection's tree; its children are the database's collections.
 */
public class DatabaseNode extends ConnectionTreeNode implements t3.utils.tree.DataNode {

    private List<CollectionNode> collections;

    public DatabaseNode(String name, ConnectionNode connection) {
        super(name, connection);
    }

    public String getDatabaseName() {
        return getName();
    }

    @Override
    public boolean isDatabase() {
        return true;
    }

    @Override
    public DatabaseNode getDatabaseNode() {
        return this;
    }

    /** The connection node the database sits under. */
    public ConnectionNode getParentNode() {
        return (ConnectionNode) getParent();
    }

    /** Whether the collections were read already. */
    public synchronized boolean isLoaded() {
        return collections != null;
    }

    /**
     * The collections of the database (without the system collections), read from the server on
     * first use; none when they could not be read.
     */
    public synchronized List<CollectionNode> getCollections() {
        if (collections == null) {
            collections = new ArrayList<>();
            try {
                for (String name : getConnection().listCollectionsSync(getName(), false)) {
                    collections.add(new CollectionNode(name, this));
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "Could not list the collections of {}", getName());
                setUnavailable(true);
            }
        }
        return collections;
    }

    /**
     * @return the collection of this name, or null
     */
    public CollectionNode findCollection(String name) {
        for (CollectionNode collection : getCollections()) {
            if (collection.getName().equals(name)) {
                return collection;
            }
        }
        return null;
    }
}
