/*
 * Copies the unescape-control-characters checkbox into the tab's CSV options, then marks the tab
 * changed and refreshes it.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the unescape-control-characters checkbox into the CSV options.
 */
class UnescapeControlListener extends SelectionAdapter {

    final CsvImportTab tab;

    UnescapeControlListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // The checkbox's current state is read, so each click sets the flag and doesn't toggle it.
        tab.csvOptions.unescapeControlCharacters = tab.escapeControlCheckbox.getSelection();
        tab.markDirty();
        tab.refresh();
    }
}
