/*
 * Shows a ColumnItem's display text, and an empty label for group items and for anything that is
 * not a ColumnItem.
 */
package t3.utils.export.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ItemLabelProvider extends ColumnLabelProvider {
    final ColumnOwner owner;

    ItemLabelProvider(ColumnOwner owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if(element instanceof ColumnItem) {
            final ColumnItem cItem = (ColumnItem) element;
            if(cItem.isGroup()) return "";

            return cItem.getDisplayText();
        }

        return "";
    }
}
