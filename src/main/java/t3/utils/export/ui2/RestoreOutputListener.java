/*
 * Calls the CSV import tab's restoreOutputPane whenever the attached control is selected, holding
 * no state beyond the tab.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RestoreOutputListener extends SelectionAdapter {

    final CsvImportTab tab;

    RestoreOutputListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.restoreOutputPane();

    }
}
