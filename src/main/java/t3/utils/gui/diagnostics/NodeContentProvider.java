/*
 * Tree content provider for a JFace viewer whose input is an array of CategoryNode roots; the
 * children, parent and has-children queries each delegate to the node itself.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.gui.license.profile.CategoryNode;

class NodeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        // The input must be a CategoryNode array, or this cast throws ClassCastException.
        return (CategoryNode[]) inputElement;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        CategoryNode node = (CategoryNode) parentElement;
        return node.getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        CategoryNode node = (CategoryNode) element;
        return node.getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        CategoryNode node = (CategoryNode) element;
        return node.hasChildren();
    }
}
