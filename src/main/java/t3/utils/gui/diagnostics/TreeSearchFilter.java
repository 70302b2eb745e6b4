/*
 * Filters the preferences category tree using the matchingNodes and matchingPages sets held by
 * PreferencesDialog. A node counts as matching when it is in matchingNodes or its page is in
 * matchingPages. The sets are read at each select call, so the dialog must update them and then
 * refresh the viewer for new results to show. Elements that are not CategoryNode are always
 * hidden.
 */
package t3.utils.gui.diagnostics;

import java.util.ArrayDeque;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import t3.utils.gui.license.profile.CategoryNode;

// Shows a node if it, one of its ancestors or one of its descendants matches the search.
class TreeSearchFilter extends ViewerFilter {
    final PreferencesDialog owner;

    TreeSearchFilter(PreferencesDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof CategoryNode) {
            CategoryNode node = (CategoryNode) element;
            if (this.owner.matchingNodes.contains(node)) {
                return true;
            }
            if (this.owner.matchingPages.contains(node.getPage())) {
                return true;
            }
            if (node.hasParent()) {
                CategoryNode ancestor;
                // Follows parent links up to the root; the loop has no update clause because
                // ancestor is advanced at the end of each pass.
                for (ancestor = node.getParent(); ancestor != null; ) {
                    if (this.owner.matchingNodes.contains(ancestor)) {
                        return true;
                    }
                    if (this.owner.matchingPages.contains(ancestor.getPage())) {
                        return true;
                    }
                    ancestor = ancestor.getParent();
                }
            }
            if (node.hasChildren()) {
                // pop takes from the front and addAll appends at the back, so descendants are
                // searched level by level, stopping at the first match.
                ArrayDeque deque = new ArrayDeque<>(node.getChildren());
                boolean found = false;
                while (!deque.isEmpty()) {
                    CategoryNode descendant = (CategoryNode) deque.pop();
                    if (this.owner.matchingNodes.contains(descendant)) {
                        found = true;
                        break;
                    }
                    if (this.owner.matchingPages.contains(descendant.getPage())) {
                        found = true;
                        break;
                    }
                    if (descendant.hasChildren()) {
                        deque.addAll(descendant.getChildren());
                    }
                }
                // Example: with root A having children B and D, and B having child C, a search
                // matching only B shows A through its descendant, B itself, and C through its
                // ancestor, but hides D.
                return found;
            }
            return false;
        }
        return false;
    }
}
