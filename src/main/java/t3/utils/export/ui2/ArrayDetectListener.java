/*
 * Copies the checkbox state into the tab's CSV options, then marks the tab changed and refreshes
 * it.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the don't-detect-arrays checkbox into the CSV options.
 */
class ArrayDetectListener extends SelectionAdapter {

    final CsvImportTab tab;

    ArrayDetectListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // Set before the refresh, so the refresh reads the new value.
        tab.csvOptions.doNotDetectArrays = tab.noArrayCheckbox.getSelection();
        tab.markDirty();
        tab.refresh();
    }
}
