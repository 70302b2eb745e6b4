package t3.eldanex.gui.index;

import t3.eldanex.gui.migration.EventDispatcher;

public class IndexEventDispatcher extends EventDispatcher {
    private static IndexEventDispatcher TREE_NODE_TYPE;

    private IndexEventDispatcher() {
    }

    /**
     * Lazily created without locking; all callers share one dispatcher.
     */
    public static IndexEventDispatcher getInstance() {
        if (TREE_NODE_TYPE == null) {
            TREE_NODE_TYPE = new IndexEventDispatcher();
        }
        return TREE_NODE_TYPE;
    }
}
