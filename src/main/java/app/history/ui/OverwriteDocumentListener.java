/*
 * On selection, asks the dialog's results panel to draw its angled arrows and then to mark the
 * selected differing rows, in that order.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OverwriteDocumentListener extends SelectionAdapter {

    final ConflictResolutionDialog browser;

    OverwriteDocumentListener(ConflictResolutionDialog browser) {
        this.browser = browser;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        browser.resultsPanel.drawAngledArrows();
        browser.resultsPanel.markSelectedDiffering();
    }
}
