package app.diff.view;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * Rows move when a document expands or collapses: the marks between the trees are drawn again
 * for the new positions, as the view's mode says (1 dots, 2 crosses, 3 arrows, 0 none).
 */
class TreeExpandListener implements ITreeViewerListener {
    final CompareView view;

    TreeExpandListener(CompareView view) {
        this.view = view;
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        redraw();
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        redraw();
    }

    private void redraw() {
        view.getDisplay().asyncExec(() -> {
            if (view.isDisposed()) {
                return;
            }
            switch (view.getMode()) {
            case 1:
                view.drawDots();
                break;
            case 2:
                view.drawArrows();
                break;
            case 3:
                view.drawAngledArrows();
                break;
            default:
                view.clearLines();
                view.lineLayer.redraw();
            }
        });
    }
}
