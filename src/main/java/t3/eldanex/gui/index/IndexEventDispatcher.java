/*
 * Lazily created single EventDispatcher for index events; the private constructor leaves
 * getInstance as the only way to obtain it.
 */
package t3.eldanex.gui.index;

import t3.eldanex.gui.migration.EventDispatcher;

public class IndexEventDispatcher extends EventDispatcher {
    private static IndexEventDispatcher INSTANCE;

    private IndexEventDispatcher() {
    }

    public static IndexEventDispatcher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IndexEventDispatcher();
        }
        return INSTANCE;
    }
}
