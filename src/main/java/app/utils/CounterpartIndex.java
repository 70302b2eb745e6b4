package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.TreeItem;

import app.utils.document.DocNode;
import app.utils.document.RootNode;

/**
 * Finds the rows of a documents tree by the document they were compared with: the compare view
 * looks up, for a document of one tree, the row of its counterpart in the other tree.
 */
public final class CounterpartIndex {

    private CounterpartIndex() {
    }

    /**
     * The given rows by the counterpart of the document each shows; rows without a document or a
     * counterpart are left out.
     */
    public static Map<RootNode, TreeItem> indexItems(TreeItem[] items) {
        Map<RootNode, TreeItem> index = new LinkedHashMap<>();
        for (TreeItem item : items) {
            if (item.getData() instanceof DocNode) {
                RootNode document = ((DocNode) item.getData()).getDocument();
                if (document != null && document.getCounterpart() != null) {
                    index.putIfAbsent(document.getCounterpart(), item);
                }
            }
        }
        return index;
    }
}
