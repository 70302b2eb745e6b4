/*
 * Keeps the binary dialog's type combo from being left with stray text. It remembers the combo
 * text when focus arrives and writes it back on focus loss unless the owner's typeTextChanged flag
 * is set.
 */
package t3.utils.docsview.editors2;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TypeComboFocusListener extends FocusAdapter {

    final BinaryEditorDialog owner;

    TypeComboFocusListener(BinaryEditorDialog binaryEditorDialog) {
        owner = binaryEditorDialog;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // save combo text
        this.owner.savedTypeText = this.owner.typeCombo.getText();
    }

    @Override
    public void focusLost(FocusEvent e) {
        // restore the saved text unless the type text was changed
        if (!this.owner.typeTextChanged) {
            this.owner.typeCombo.setText(this.owner.savedTypeText);
        }
    }
}
