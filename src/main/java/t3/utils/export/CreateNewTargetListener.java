/*
 * Listens to a paste dialog's create-new-target option. Selecting it enables the name field, sets
 * the copy mode and rechecks the current name. Clearing it disables the field and re-enables the
 * apply-to-all button.
 */
package t3.utils.export;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CreateNewTargetListener extends SelectionAdapter {
    final Button button;
    final PasteCollectionDialog owner;

    CreateNewTargetListener(final PasteCollectionDialog owner, final Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (button.getSelection()) {
            owner.textField.setEnabled(true);
            // assign this immediately
            owner.copyMode = CopyMode.CREATE_NEW_TARGET;

            // logic behind ok enabled
            // ok is disabled only when validation fails
            if (owner.okButton != null && owner.validator != null) {
                // The validator returns an Optional error for the current text; an empty Optional
                // means the name is acceptable, so OK is enabled.
                final Optional err = (Optional) owner.validator.apply(owner.textField.getText());
                owner.okButton.setEnabled(err.isEmpty());
            }

            if (owner.applyAllButton != null) {
                // While this option is selected, apply-to-all is disabled and unchecked.
                // Deselecting this option only re-enables apply-to-all and leaves it unchecked.
                owner.applyAllButton.setEnabled(false);
                owner.applyAllButton.setSelection(false);
            }
        } else {
            // turn off logic
            owner.textField.setEnabled(false);
            if (owner.applyAllButton != null) {
                owner.applyAllButton.setEnabled(true);
            }
        }
    }
}
