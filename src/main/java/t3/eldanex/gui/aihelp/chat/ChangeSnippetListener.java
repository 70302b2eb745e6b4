package t3.eldanex.gui.aihelp.chat;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

/**
 * "Change query" (pipeline, script) of an answer: hands the answer's code to the editor the
 * helper belongs to.
 */
class ChangeSnippetListener extends SelectionAdapter {
    final ChatPanel owner;
    final Text text;

    ChangeSnippetListener(ChatPanel owner, Text text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onSelect.accept(text.getText());
    }
}
