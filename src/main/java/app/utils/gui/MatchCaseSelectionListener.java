/*
 * When match case is toggled, clears the current search state and reruns it from offset 0 with the
 * find text and the new case setting.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MatchCaseSelectionListener extends SelectionAdapter {
    final FindReplaceBar panel;
    MatchCaseSelectionListener(FindReplaceBar panel) {
        this.panel = panel;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.resetSearch();
        panel.performSearch(panel.findText.getText(), 0, panel.matchCaseButton.getSelection());
    }
}
