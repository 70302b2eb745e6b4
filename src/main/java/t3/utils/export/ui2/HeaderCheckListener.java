package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the header checkbox into the CSV options.
 */
class HeaderCheckListener extends SelectionAdapter {

    final CsvImportTab tab;

    HeaderCheckListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // The header line changes, so the target field names are parsed again.
        tab.csvOptions.targetFieldNames = null;
        tab.updateHeaderOption();
    }
}
