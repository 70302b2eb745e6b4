package t3.utils.docsview.tableview;

import app.utils.document.DocNode;
import app.utils.document.RootNode;

/**
 * One row of a table panel: a node shown at the panel's level, such as a document of the result,
 * an embedded document of a column or an element of an array.
 */
public final class DocsRow {
    private final DocNode node;

    DocsRow(DocNode node) {
        this.node = node;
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
}
