package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.query.tree.SavedQueryNode;

/**
 * "Last modified by" column of the bookmark tree: who last changed a saved query; empty for
 * folders and for queries nobody is recorded for.
 */
class ModifiedByLabelProvider extends ColumnLabelProvider {

    final BookmarkTreePanel owner;

    ModifiedByLabelProvider(BookmarkTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof SavedQueryNode) {
            SavedQueryNode node = (SavedQueryNode) element;
            if (!node.isFolder() && node.getMetadata().getModifiedBy() != null) {
                return node.getMetadata().getModifiedBy();
            }
        }
        return "";
    }
}
