package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Turns word wrap of the partial filter editor on or off, as its check box says.
 */
class WordWrapSelectionListener extends SelectionAdapter {
    final PartialFilterEditor editor;

    WordWrapSelectionListener(PartialFilterEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.getFilterEditor().getTextWidget().setWordWrap(((Button) e.widget).getSelection());
    }
}
