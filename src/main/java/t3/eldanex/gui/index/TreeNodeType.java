package t3.eldanex.gui.index;

import t3.eldanex.gui.migration.EventDispatcher;

public class TreeNodeType extends EventDispatcher {
    private static TreeNodeType TREE_NODE_TYPE;

    private TreeNodeType() {
    }

    /**
     * Lazily created without locking; all callers share one dispatcher.
     */
    public static TreeNodeType getInstance() {
        if (TREE_NODE_TYPE == null) {
            TREE_NODE_TYPE = new TreeNodeType();
        }
        return TREE_NODE_TYPE;
    }
}
