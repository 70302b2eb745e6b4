/*
 * On selection, runs each selection guard against the newly chosen item before accepting it. If
 * any guard rejects the item, the combo is moved back to the current selection and the event is
 * cancelled. Otherwise the indices are updated and listeners are notified.
 */
package app.utils.gui;

import java.util.function.Predicate;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ListSelectionHandler extends SelectionAdapter {
    final EnumComboBox parent;

    ListSelectionHandler(EnumComboBox parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object selectedItem = parent.items.get(parent.combo.getSelectionIndex());
        for (Predicate<Object> validator : parent.selectionGuards) {
            if (!validator.test(selectedItem)) {
                parent.combo.select(parent.selectedIndex);
                e.doit = false;
                return;
            }
        }
        
        // The old index is saved before selectedIndex changes, so notifyChanged runs with both
        // indices already updated.
        parent.previousIndex = parent.selectedIndex;
        parent.selectedIndex = parent.combo.getSelectionIndex();
        parent.notifyChanged(parent.getSelectedValue());
    }

}
