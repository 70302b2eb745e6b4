package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocumentTreeNode;

class TreeContentProvider implements ITreeContentProvider {
    final ReschemaEditor host;

    TreeContentProvider(ReschemaEditor host) {
        this.host = host;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The input must be a DocumentTreeNode array, or the cast throws.
        return (DocumentTreeNode[]) inputElement;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return ((DocumentTreeNode) parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((DocumentTreeNode) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        // Follows isContainer, not whether children exist, so an empty container still shows an
        // expander.
        return ((DocumentTreeNode) element).isContainer();
    }
}
