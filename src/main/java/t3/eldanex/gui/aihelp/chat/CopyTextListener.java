/*
 * Copies a text widget's contents to the clipboard when the control it listens to is selected.
 */
package t3.eldanex.gui.aihelp.chat;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.utils.ClipboardUtil;

class CopyTextListener extends SelectionAdapter {

    final ChatPanel owner;
    final Text text;

    CopyTextListener(ChatPanel owner, Text text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The text is read at selection time, so any edits made to the widget before the click are
        // included.
        ClipboardUtil.copy(this.text.getText());
    }

}
