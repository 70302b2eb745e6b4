/*
 * Supplies a column's text: the formatted last-used time for saved queries, and an empty string
 * for folders or any other element.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.query.tree.SavedQueryNode;
import t3.utils.time.TimeFormatter;

class LastModifiedLabelProvider extends ColumnLabelProvider {

    final BookmarkTreePanel owner;

    LastModifiedLabelProvider(BookmarkTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {

        if(element instanceof SavedQueryNode){
            SavedQueryNode node = (SavedQueryNode) element;
            if(!node.isFolder()){
                return TimeFormatter.format(node.getMetadata().getLastUsed());
            }
        }

        return "";
    }

}
