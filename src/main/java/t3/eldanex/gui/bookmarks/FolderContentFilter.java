/*
 * Keeps one folder's subtree visible: the folder itself when it is a QueryNode, and any element
 * the panel reports as its descendant.
 */
package t3.eldanex.gui.bookmarks;

import java.util.Objects;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.query.tree.QueryNode;
import app.query.tree.TreeNode;

class FolderContentFilter extends ViewerFilter {
    final TreeNode folder;
    final FolderFilterListener filter;


    FolderContentFilter(FolderFilterListener filter, TreeNode folder) {
        this.filter = filter;
        this.folder = folder;
    }

    /**
     * Any element other than the folder itself passes only when panel.isAncestor(folder, element)
     * returns true.
     */
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof QueryNode && Objects.equals(folder, element)) {
            return true;
        } else {
            // Every element that reaches this line must be a TreeNode, or the cast throws.
            return this.filter.panel.isAncestor(folder, (TreeNode) element);
        }
    }
}
