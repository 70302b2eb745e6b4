/*
 * Feeds document nodes to a tree viewer: the input is an array of root nodes, and children and
 * parents come straight from each node.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocNode;

class TreeContentProvider implements ITreeContentProvider {
    final ReschemaEditor host;

    TreeContentProvider(ReschemaEditor host) {
        this.host = host;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The input must be a DocNode array, or the cast throws.
        return (DocNode[]) inputElement;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return ((DocNode) parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((DocNode) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        // Answers from whether the node is a container, so an empty container can still report
        // children.
        return ((DocNode) element).isContainer();
    }
}
