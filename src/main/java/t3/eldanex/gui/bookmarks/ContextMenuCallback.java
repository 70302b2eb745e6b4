/*
 * Fills the saved-query tree's context menu by visiting the clicked node. Roots, folders and
 * saved-query nodes that report isFolder all get the section menu and the new-query and new-folder
 * items, which qsReplace enables. Folder-like saved queries also get rename and delete. Other
 * saved queries get edit, rename, duplicate and, after a separator, delete. Enablement of those
 * items comes from the SelectionState passed in.
 */
package t3.eldanex.gui.bookmarks;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.MenuUtils;
import app.query.tree.FolderNode;
import app.query.tree.QueryNode;
import app.query.tree.ResourceVisitor;
import app.query.tree.RootNode;
import app.query.tree.SavedQueryNode;
import app.query.tree.TreeNode;
import t3.eldanex.gui.history.FolderItem;
import t3.utils.bookmark.QueryFolderHelper;

/**
 * Fills the context menu of the saved-query tree for the clicked node: expand and collapse, new
 * queries and folders in folders, and editing, renaming, duplicating and deleting of queries.
 */
class ContextMenuCallback implements ResourceVisitor {

    final BookmarkTreePanel panel;
    final Menu menu;
    /** Whether new queries and folders can be added at the selection (a writable folder or root). */
    final boolean qsReplace;
    final SelectionState state;

    ContextMenuCallback(BookmarkTreePanel panel, Menu menu, boolean qsReplace, SelectionState state) {
        this.panel = panel;
        this.menu = menu;
        this.qsReplace = qsReplace;
        this.state = state;
    }

    @Override
    public void visit(RootNode root) {
        addFolderItems(root);
    }

    @Override
    public void visit(FolderNode folder) {
        addFolderItems(folder);
    }

    @Override
    public void visitSavedQuery(SavedQueryNode query) {
        // A saved query that is a folder gets the same creation items as a real folder, plus its
        // own rename and delete.
        if (query.isFolder()) {
            addFolderItems(query);
            panel.addMenuItem(menu, "&Rename", e -> panel.openBookmarkEditor(query)).setEnabled(state.canModify);
            panel.addMenuItem(menu, "&Delete", e -> deleteSelected()).setEnabled(state.canDelete);
        } else {
            panel.addMenuItem(menu, "&Edit", e -> panel.editBookmark(query)).setEnabled(state.canModify);
            panel.addMenuItem(menu, "&Rename", e -> panel.openBookmarkEditor(query)).setEnabled(state.canModify);
            panel.addMenuItem(menu, "D&uplicate", e -> panel.duplicateBookmarks()).setEnabled(state.canDelete);
            MenuUtils.addSeparator(menu);
            panel.addMenuItem(menu, "&Delete", e -> deleteSelected()).setEnabled(state.canDelete);
        }
    }

    /**
     * The section menu comes first, then a separator, then the two creation items; the root,
     * folder and folder-like query paths all share this order.
     */
    private void addFolderItems(TreeNode folder) {
        panel.buildSectionMenu(folder, menu);
        MenuUtils.addSeparator(menu);
        panel.addMenuItem(menu, "New &query", e -> panel.editItem(folder)).setEnabled(qsReplace);
        panel.addMenuItem(menu, "New &folder", e -> newFolder(folder)).setEnabled(qsReplace);
    }

    private void newFolder(TreeNode folder) {
        // The item leaves the callback through this reference, which is set only when done is
        // true. If it is still empty when promptNewFolder returns, nothing is selected.
        AtomicReference<FolderItem> created = new AtomicReference<>();
        QueryFolderHelper.promptNewFolder(folder, panel.getShell(), (BiConsumer<Boolean, FolderItem>) (done, item) -> {
            if (done) {
                created.set(item);
            }
        });
        if (created.get() != null) {
            panel.selectUuid(created.get().getId());
        }
    }

    private void deleteSelected() {
        // The default node is selected only when panel.deleteSelected returns true.
        if (panel.deleteSelected()) {
            panel.selectDefault();
        }
    }
}
