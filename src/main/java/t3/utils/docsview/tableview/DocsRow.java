package t3.utils.docsview.tableview;

import app.utils.document.DocNode;
import app.utils.document.RootNode;

/**
 * One row of a table panel: a node shown at the panel's level, such as a document of the result,
 * an embedded document of a column or an element of an array.
 */
public final class DocsRow {
    private final DocNode node;
    private final int index;

    DocsRow(DocNode node, int index) {
        this.node = node;
        this.index = index;
    }

    public DocNode getNode() {
        return node;
    }

    /**
     * The document the row's node belongs to; a document row is its own document.
     */
    public RootNode getRootNode() {
        return node instanceof RootNode ? (RootNode) node : node.getDocument();
    }

    /**
     * The row's position at its level, counted from 0.
     */
    int getIndex() {
        return index;
    }
}
