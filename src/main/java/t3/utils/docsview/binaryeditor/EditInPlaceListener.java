/*
 * Turns the editor's read-only preview into an editable field holding the full encoded data. From
 * then on getValue decodes whatever is typed, until setValue leaves edit mode again.
 */
package t3.utils.docsview.binaryeditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class EditInPlaceListener extends SelectionAdapter {
    final BinaryDataEditor editor;

    EditInPlaceListener(BinaryDataEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // While editing, another press would overwrite unsaved typed text, so it is ignored.
        if (editor.dataText.getEditable()) {
            return;
        }

        if (editor.data != null && editor.data.length > 1000) {
            DialogUtils.showInfo(editor.getShell(), "Binary data too large", "In-Place editing of larger objects is not available at the moment.");
            return;
        }

        if (editor.data == null) {
            editor.dataText.setText("");
        } else {
            // Encodes all the bytes rather than the 128-byte preview: 200 bytes in Hex give 400
            // characters to edit.
            editor.dataText.setText(editor.encoding.encode(editor.data));
        }

        editor.dataText.setEditable(true);
        editor.dataText.setFocus();

        editor.sizeLabel.setVisible(false);
        // Radios stay disabled until setValue re-enables them.
        editor.hexButton.setEnabled(false);
        editor.base64Button.setEnabled(false);
    }
}
