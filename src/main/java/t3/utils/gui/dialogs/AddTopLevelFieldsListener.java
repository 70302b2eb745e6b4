package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds the discovered top-level fields to the chosen list when selected.
 */
class AddTopLevelFieldsListener extends SelectionAdapter {
    final FieldMenuSelectionAdapter parent;

    AddTopLevelFieldsListener(FieldMenuSelectionAdapter parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.parentPanel.addAllDiscovered();
    }
}
