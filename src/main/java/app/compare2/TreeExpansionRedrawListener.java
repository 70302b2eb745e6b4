/*
 * Tree viewer listener that repaints the presenter's tree control whenever a node is expanded or
 * collapsed, handling both cases the same way.
 */
package app.compare2;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

// Слушатель для перерисовки при раскрытии/закрытии узлов
class TreeExpansionRedrawListener implements ITreeViewerListener {

    final ComparePresenter owner;

    TreeExpansionRedrawListener(ComparePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        owner.treeControl.redraw();
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        owner.treeControl.redraw();
    }
}
