package app.diff.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.DocsViewMode;
import t3.utils.compare.CompareSide;
import t3.utils.format.DocumentFormatter;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * One side of the compare view: the tree of the source or the target documents of the page. The
 * view mode is the compare view's (the history views use the default one).
 */
class CompareTreePanel extends Composite {

    final BaseCompareView owner;
    private final CompareTreeViewer viewer;
    private boolean transientModel;

    CompareTreePanel(Composite parent, DocsViewMode mode, BaseCompareView owner, DocumentFormatter formatter) {
        super(parent, SWT.NONE);
        this.owner = owner;
        setLayout(GridLayoutBuilder.fillDefaults().create());
        viewer = new CompareTreeViewer(this, formatter);
    }

    CompareTreeViewer getViewer() {
        return viewer;
    }

    /**
     * @param flat fields of embedded documents shown as dotted paths at the top level
     * @param transientModel the documents are dropped when the page changes; otherwise the rows
     *        expanded stay expanded on the next page
     * @param showTypes the type column is shown
     */
    void setOptions(boolean flat, boolean transientModel, boolean showTypes) {
        this.transientModel = transientModel;
        viewer.setFlat(flat);
        if (!showTypes) {
            viewer.getTypeColumn().getColumn().setWidth(0);
        }
    }

    /** Shows the documents of the side: the source or the target column of the page. */
    void select(CompareSide side) {
        Object[] expanded = transientModel ? new Object[0] : viewer.getTreeViewer().getExpandedElements();
        viewer.setInput(side == CompareSide.TARGET ? owner.targetColumn : owner.sourceColumn);
        viewer.getTreeViewer().setExpandedElements(expanded);
    }

    void collapseAll() {
        viewer.getTreeViewer().collapseAll();
    }

    void expandAll() {
        viewer.getTreeViewer().expandAll();
    }
}
