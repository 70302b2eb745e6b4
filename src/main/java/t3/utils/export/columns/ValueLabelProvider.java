/*
 * Shows a ColumnItem's value text, or an empty label for group items. The element is cast
 * unchecked, so it must be a ColumnItem.
 */
package t3.utils.export.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ValueLabelProvider extends ColumnLabelProvider {
    final ColumnOwner owner;

    ValueLabelProvider(ColumnOwner owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        ColumnItem cItem = (ColumnItem) element;
        if(cItem.isGroup()) return "";

        return cItem.getValueText();
    }
}
