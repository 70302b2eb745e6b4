/*
 * Clears the editor with an empty array: setValue shows an empty preview and a size of 0 bytes,
 * leaves edit mode and enables in-place editing.
 */
package t3.utils.docsview.binaryeditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {

    final BinaryDataEditor editor;

    ResetListener(BinaryDataEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.setValue(new byte[0]);
    }

}
