/*
 * Debounces filter text edits: each change triggers a delayed runner set to 300 ms, which
 * refreshes the tree only if the tree has not been disposed by then.
 */
package t3.utils.export.tree;

import app.utils.DelayedRunner;
import app.utils.gui.TextChangeListener;

class FilterTextListener implements TextChangeListener {
    private final DelayedRunner searchDelay;
    final ExportTree tree;

    FilterTextListener(ExportTree t) {
        tree = t;
        searchDelay = new DelayedRunner(() -> {
            if (!tree.isDisposed()) {
                tree.refreshTree();
            }
        }, 300L, "FilterTableTree - search delay");
    }

    @Override
    public void textChanged() {
        searchDelay.trigger();
    }
}
