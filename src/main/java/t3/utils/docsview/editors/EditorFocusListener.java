package t3.utils.docsview.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * When the text of the cell editor has the focus again, the dialog the "..." button opened is
 * closed, so losing the focus ends the edit again (see FieldDialogCellEditor.focusLost on Mac).
 */
class EditorFocusListener extends FocusAdapter {
    final FieldDialogCellEditor editor;

    EditorFocusListener(FieldDialogCellEditor editor) {
        this.editor = editor;
    }

    @Override
    public void focusGained(FocusEvent e) {
        editor.dialogOpen = false;
    }
}
