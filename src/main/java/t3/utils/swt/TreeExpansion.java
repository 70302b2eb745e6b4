package t3.utils.swt;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Expands or collapses the folders of a tree viewer: the elements that have children, as its
 * content provider tells.
 */
public final class TreeExpansion {

    private TreeExpansion() {
    }

    /**
     * Expands the top-level folders, and with {@code recursive} the folders below them too.
     */
    public static void expandFolders(TreeViewer viewer, boolean recursive) {
        setFolders(viewer, true, recursive);
    }

    /**
     * Collapses the top-level folders, and with {@code recursive} the folders below them too.
     */
    public static void collapseFolders(TreeViewer viewer, boolean recursive) {
        setFolders(viewer, false, recursive);
    }

    private static void setFolders(TreeViewer viewer, boolean expand, boolean recursive) {
        if (viewer.getTree().isDisposed()) {
            return;
        }
        ITreeContentProvider provider = (ITreeContentProvider) viewer.getContentProvider();
        for (Object element : provider.getElements(viewer.getInput())) {
            setFolder(viewer, provider, element, expand, recursive);
        }
    }

    private static void setFolder(TreeViewer viewer, ITreeContentProvider provider, Object element, boolean expand,
            boolean recursive) {
        if (!provider.hasChildren(element)) {
            return;
        }
        viewer.setExpandedState(element, expand);
        if (recursive) {
            for (Object child : provider.getChildren(element)) {
                setFolder(viewer, provider, child, expand, recursive);
            }
        }
    }
}
