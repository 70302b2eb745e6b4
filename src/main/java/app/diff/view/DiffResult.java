package app.diff.view;

import app.utils.document.RootNode;

/**
 * The compared trees of one pair of documents, as the compare view shows them side by side.
 */
public class DiffResult {

    private final RootNode sourceRoot;
    private final RootNode targetRoot;

    public DiffResult(RootNode sourceRoot, RootNode targetRoot) {
        this.sourceRoot = sourceRoot;
        this.targetRoot = targetRoot;
    }

    public RootNode getSourceRoot() {
        return sourceRoot;
    }

    /** The source tree, as the source column shows it. */
    public RootNode getSource() {
        return sourceRoot;
    }

    /** The target tree, as the target column shows it. */
    public RootNode getTarget() {
        return targetRoot;
    }

    /**
     * Titles the source tree with the id of its document, for the source column.
     */
    public void prepareSource() {
        prepare(sourceRoot);
    }

    /**
     * Titles the target tree with the id of its document, for the target column.
     */
    public void prepareTarget() {
        prepare(targetRoot);
    }

    private static void prepare(RootNode root) {
        if (root != null && root.getKeyedChild() != null) {
            root.setLabel(String.valueOf(root.getKeyedValue()));
        }
    }
}
