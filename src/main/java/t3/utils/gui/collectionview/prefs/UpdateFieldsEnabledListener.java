/*
 * Makes the key store settings page recompute which of its fields are enabled after a selection.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateFieldsEnabledListener extends SelectionAdapter {
    final KeyStoreSettingsPage owner;

    UpdateFieldsEnabledListener(KeyStoreSettingsPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // SelectionAdapter's own widgetSelected does nothing, so this call has no effect.
        super.widgetSelected(e);
        owner.updateFieldsEnabled();
    }
}
