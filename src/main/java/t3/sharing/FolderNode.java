package t3.sharing;

import java.util.UUID;

/**
 * A folder that connections are saved in, as the connection dialog's folder combo lists it: the
 * invisible root of the local connections ("Local resources") or a folder below it.
 */
public interface FolderNode {

    UUID getId();

    UUID getParentId();

    String getName();

    /**
     * The root of the tree the folder lies in; the root is its own root.
     */
    FolderNode getRoot();

    /**
     * Whether this is the root of the connections saved on this computer.
     */
    boolean isLocal();

    /**
     * Whether connections can be saved into this node.
     */
    boolean isWritable();
}
