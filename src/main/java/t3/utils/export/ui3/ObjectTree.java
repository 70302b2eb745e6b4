/*
 * Builds a tree viewer, plain or with check boxes, inside the given parent and exposes it through
 * getViewer. The viewer gets content and label providers and opens items two levels deep when
 * input is set. A double click expands the first selected element.
 */
package t3.utils.export.ui3;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.eldanex.gui.FilterableTreeViewer;
import t3.utils.tree.ObjectContentProvider;
import t3.utils.tree.ObjectLabelProvider;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class ObjectTree {
    private TreeViewer viewer;

    public ObjectTree(Composite parent, boolean checkBoxes) {
        createTree(parent, checkBoxes);
    }

    private void createTree(Composite parent, boolean checkBoxes) {
        Tree tree;
        if (checkBoxes) {
            tree = (Tree) WidgetFactory2.CHECKBOX_TREE.create(parent);
        } else {
            tree = (Tree) WidgetFactory2.TREE.create(parent);
        }
        tree.setLayoutData(GridDataBuilder.createDefault().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        tree.setLinesVisible(false);
        tree.setHeaderVisible(false);

        viewer = new FilterableTreeViewer(tree);
        ObjectContentProvider contentProvider = new ObjectContentProvider(viewer);
        viewer.setContentProvider(contentProvider);
        ObjectLabelProvider labelProvider = new ObjectLabelProvider();
        viewer.setLabelProvider(labelProvider);
        // Level 2 shows the top-level items already expanded to their direct children.
        viewer.setAutoExpandLevel(2);

        viewer.addDoubleClickListener((DoubleClickEvent event) -> {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            // An empty selection does nothing; otherwise only the first selected element is
            // expanded, and an already expanded element stays open rather than toggling.
            if (selection == null || selection.isEmpty()) {
                return;
            }
            TreeViewer treeViewer = ObjectTree.this.viewer;
            treeViewer.setExpandedState(selection.getFirstElement(), true);
        });
    }

    public TreeViewer getViewer() {
        return viewer;
    }
}
