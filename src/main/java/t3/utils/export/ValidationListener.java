/*
 * Rechecks the paste dialog's name field on every text change and enables OK only when the owner's
 * validator returns an empty Optional, meaning no error. The validator is called without a null
 * check, so it has to be set before any edit arrives.
 */
package t3.utils.export;

import java.util.Optional;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ValidationListener implements ModifyListener {
    final PasteCollectionDialog owner;

    ValidationListener(final PasteCollectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void modifyText(final ModifyEvent e) {
        // logic behind ok enabled
        // ok is disabled only when validation fails
        final Optional err = (Optional) owner.validator.apply(owner.textField.getText());
        if (owner.okButton != null) {
            owner.okButton.setEnabled(err.isEmpty());
        }
    }
}
