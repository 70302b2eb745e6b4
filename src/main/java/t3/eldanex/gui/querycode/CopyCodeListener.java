/*
 * Copies the editor's text to the clipboard on a click, running the owner's refresh hook first so
 * an override can update the text before it is read.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtil;

class CopyCodeListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    CopyCodeListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.refreshCode();
        ClipboardUtil.copy(owner.editor.getText());
    }
}
