package t3.eldanex.gui.bookmarks;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Widget;

import app.query.tree.RootNode;
import app.query.tree.TreeNode;

/**
 * What the current selection of a bookmark tree allows: a snapshot taken when it is built, read by
 * the tool bar, the shortcuts and the context menu.
 */
public class SelectionState {

    final BookmarkTreePanel panel;

    public final boolean hasSelection;
    public final boolean singleSelection;
    public final boolean rootSelected;
    /** A folder other than the root is selected (a shared folder or a query folder). */
    public final boolean folderSelected;
    /** An item of a shared folder is selected. */
    public final boolean sharedSelected;
    /** None of the selected items is read-only. */
    public final boolean writable;
    /** One writable item is selected, so it can be edited or get new items. */
    public final boolean canModify;
    /** Writable items are selected, so they can be deleted or duplicated. */
    public final boolean canDelete;

    /**
     * @param editable whether the panel allows changes at all; when false nothing can be modified
     *                 or deleted
     */
    SelectionState(BookmarkTreePanel panel, boolean editable) {
        this.panel = panel;

        List<TreeNode> selected = panel.getTree().isDisposed() ? List.of()
                : Arrays.stream(panel.getTree().getSelection())
                        .map(Widget::getData)
                        .filter(TreeNode.class::isInstance)
                        .map(TreeNode.class::cast)
                        .toList();

        hasSelection = !selected.isEmpty();
        singleSelection = selected.size() == 1;
        rootSelected = selected.stream().anyMatch(RootNode.class::isInstance);
        folderSelected = selected.stream().anyMatch(n -> !(n instanceof RootNode) && n.isFolder());
        sharedSelected = selected.stream().anyMatch(n -> !n.isPersonal());
        writable = selected.stream().noneMatch(TreeNode::isReadOnly);
        canModify = editable && singleSelection && writable;
        canDelete = editable && hasSelection && writable;
    }
}
