/*
 * When selected, resets the dialog's paged results to a fixed first block of rows, then updates
 * the range label and the back, forward and last buttons to match.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

class PageSizeListener extends SelectionAdapter {

    final Label rangeLabel;
    final ToolItem backButton;
    final ToolItem forwardButton;
    final ToolItem lastButton;
    final Composite bar;
    final ConflictResolutionDialog browser;

    PageSizeListener(ConflictResolutionDialog browser, Label rangeLabel, ToolItem backButton, ToolItem forwardButton, ToolItem lastButton, Composite bar) {
        this.browser = browser;
        this.rangeLabel = rangeLabel;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        this.lastButton = lastButton;
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The range is always 0 to 50, whatever page was showing before.
        int start = 0;
        int end = 50;

        browser.resultsPanel.setRange(start, end);

        rangeLabel.setText(start + " - " + end);
        rangeLabel.getParent().layout(true);

        browser.pageEnd = end;
        // With pageEnd at 50, back stays disabled (0 > 0 fails) and last stays disabled (0 >= 50
        // fails); forward is enabled only when there are more than 50 rows, so 120 rows enable it
        // and 50 do not.
        backButton.setEnabled(browser.pageEnd - 50 > 0);
        forwardButton.setEnabled(browser.pageEnd < browser.resultsPanel.getRowCount());
        lastButton.setEnabled(browser.pageEnd - 50 >= 50);
        // The whole bar and its children are laid out again because the button states and label
        // text may have changed sizes.
        bar.layout(true, true);
    }
}
