/*
 * Column label provider giving an IndexInfo row its formatted size from getSizeAsString; rows of
 * any other type get an empty string.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.model.IndexInfo;

class SizeLabelProvider extends ColumnLabelProvider {
    final IndexManagerTab owner;

    SizeLabelProvider(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return ((element instanceof IndexInfo) ? ((IndexInfo) element).getSizeAsString() : "");
    }
}
