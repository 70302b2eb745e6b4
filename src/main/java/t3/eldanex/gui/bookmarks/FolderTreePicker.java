package t3.eldanex.gui.bookmarks;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.query.tree.QueryLabelProvider;
import app.query.tree.TreeNode;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.history.SourceRegistry;
import t3.utils.bookmark.TabType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * The folder tree of the save dialog: the saved-query folders that a query can be saved into (the
 * root, the writable shared folders and the query folders below them, no queries).
 */
class FolderTreePicker {

    private final TreeViewer viewer;
    private final BookmarkTreeContentProvider provider;

    FolderTreePicker(Composite parent, TabType queryKind) {
        Tree tree = new Tree(parent, SWT.BORDER | SWT.SINGLE);
        tree.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());
        viewer = new TreeViewer(tree);
        provider = new BookmarkTreeContentProvider(viewer, true, true);
        provider.setTabKind(queryKind);
        viewer.setContentProvider(provider);
        viewer.setLabelProvider(new QueryLabelProvider());
        viewer.setAutoExpandLevel(2);
        // The roots are built off the UI thread; the input is set once they are there.
        provider.getLoadFuture().thenRun(() -> SwtUtils.asyncExec(tree, () -> viewer.setInput(provider.getItems2(false))));
    }

    void onSelectionChanged(Consumer<TreeNode> listener) {
        viewer.addSelectionChangedListener(event -> listener.accept(getSelectedNode()));
    }

    /** The selected folder, or null. */
    TreeNode getSelectedNode() {
        Object selected = viewer.getStructuredSelection().getFirstElement();
        return selected instanceof TreeNode ? (TreeNode) selected : null;
    }

    /** Reloads the folders, after one was added. */
    void refresh() {
        provider.getRootItems().forEach(TreeNode::load);
        viewer.refresh();
    }

    /**
     * Selects the node of the folder once the tree is loaded; the local root folder is the root
     * node.
     *
     * @param reveal whether the tree scrolls to the folder
     */
    void select(FolderItem folder, boolean reveal) {
        provider.getLoadFuture().thenRun(() -> SwtUtils.asyncExec(viewer.getTree(), () -> {
            if (SourceRegistry.getRootId().equals(folder.getId())) {
                viewer.setSelection(new StructuredSelection(provider.getRootItem()), reveal);
            } else {
                provider.selectIds(List.of(folder.getId()));
            }
        }));
    }
}
