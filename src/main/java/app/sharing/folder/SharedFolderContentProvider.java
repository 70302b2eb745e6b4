package app.sharing.folder;

import java.util.List;

import app.query.tree.AbstractChildListProvider;
import app.query.tree.TreeNode;
import app.sharing.ResourceNode;

/**
 * Content of a sharing tree: the given resources at the top, each with the nodes below it. Tree
 * nodes are taken as they are; a resource's content (a connection, a task, a query) is shown
 * through the node of its shared form.
 */
class SharedFolderContentProvider extends AbstractChildListProvider {

    SharedFolderContentProvider(List<?> resources) {
        for (Object resource : resources) {
            if (resource instanceof TreeNode) {
                items.add((TreeNode) resource);
            } else if (resource instanceof ResourceNode) {
                items.add(((ResourceNode) resource).getHolder().createNode(null));
            }
        }
    }

    @Override
    public Object[] getElements(Object input) {
        return input instanceof List<?> ? ((List<?>) input).toArray() : new Object[0];
    }

    @Override
    public Object[] getChildren(Object parent) {
        return parent instanceof TreeNode ? ((TreeNode) parent).getChildren().toArray() : new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof TreeNode ? ((TreeNode) element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return element instanceof TreeNode && ((TreeNode) element).hasChildren();
    }
}
