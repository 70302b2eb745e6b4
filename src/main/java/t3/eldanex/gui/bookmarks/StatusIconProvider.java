/*
 * Column label provider for a sharing status column that always shows empty text and carries its
 * content in the tooltip. Personal saved queries and non-query elements get no tooltip. A shared
 * query whose resource is a locked Connection2 gets the read-only message, and every other shared
 * query gets the editable message.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.sharing.Connection2;
import app.share.ui.SharedItem;
import app.query.tree.SavedQueryNode;

/**
 * Shows the sharing status of a saved query as a tooltip.
 */
class StatusIconProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return "";
    }

    @Override
    public String getToolTipText(Object element) {
        if (element instanceof SavedQueryNode) {
            SavedQueryNode m = (SavedQueryNode) element;

            if (m.isPersonal()) {
                return null;
            } else {
                SharedItem folder = m.getResource();
                if (folder instanceof Connection2 && ((Connection2) folder).getLock() != null) {
                    return String.format("The %s is set to read-only and can only be overwritten by the query author and by the shared folder managers.", m.getTypeIcon());
                }
                return String.format("The %s is ready to be opened and can be overwritten by all the shared folder members.", m.getTypeIcon());
            }
        }

        return null;
    }
}
