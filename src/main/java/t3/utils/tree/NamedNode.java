package t3.utils.tree;

/**
 * A collection or view of a connection's tree as a picker of collections sees it: named, in its
 * database, and possibly hidden from the picker.
 */
public interface NamedNode extends DataNode {

    /** Whether the picker leaves the node out of what the user picked. */
    boolean isHidden();
}
