package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SubmitOnSelect extends SelectionAdapter {
    final FindReplacePanel panel;
    SubmitOnSelect(FindReplacePanel panel) {
        this.panel = panel;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        // An empty search term replaces nothing.
        if(panel.findText.getText().isEmpty()) {
            return;
        }
        panel.searchModel.replaceAll(panel.replaceText.getText());
    }
}
