/*
 * Clears the owning binary dialog's typeTextChanged flag on every key press in the type combo, so
 * the next focus loss restores the saved text unless the flag is set again first.
 */
package t3.utils.docsview.editors2;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TypeComboKeyListener extends KeyAdapter {

    final BinaryEditorDialog owner;

    TypeComboKeyListener(BinaryEditorDialog binaryEditorDialog) {
        owner = binaryEditorDialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        this.owner.typeTextChanged = false;
        super.keyPressed(e);
    }
}
