/*
 * Re-renders the editor when the Hex/Base64 choice changes. It reads the bytes, switches the
 * encoding and calls setValue, so the bytes stay the same and only their text form changes.
 */
package t3.utils.docsview.binaryeditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class EncodingSelectionListener extends SelectionAdapter {
    final BinaryDataEditor editor;

    EncodingSelectionListener(BinaryDataEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        byte[] currentBytes;
        try {
            // Must run before encoding is reassigned, because any decoding here has to use the old
            // encoding; invalid text stops the switch.
            currentBytes = editor.getValue();
        } catch (IllegalArgumentException eEnc) {
            DialogUtils.showError(editor.getShell(), "Invalid data", "The data provided can't be converted into a binary format.", eEnc);
            return;
        }

        editor.encoding = editor.currentEncoding();
        editor.setValue(currentBytes);
    }
}
