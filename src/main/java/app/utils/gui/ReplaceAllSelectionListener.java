/*
 * When Replace All is clicked with a non-empty find text, replaces every match with the replace
 * field's text. An empty find text does nothing.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReplaceAllSelectionListener extends SelectionAdapter {
    final FindReplaceBar panel;
    ReplaceAllSelectionListener(FindReplaceBar panel) {
        this.panel = panel;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        if(panel.findText.getText().isEmpty()) {
            return;
        }
        panel.replaceAll(panel.replaceText.getText());
    }
}
