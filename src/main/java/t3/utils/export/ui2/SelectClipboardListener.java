/*
 * Switches the CSV import tab's source to the clipboard on each selection and then marks the tab
 * dirty.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectClipboardListener extends SelectionAdapter {

    final CsvImportTab tab;

    SelectClipboardListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.selectClipboardSource();
        tab.markDirty();

    }
}
