/*
 * Maximizes the CSV import tab's output pane each time the attached control is selected, keeping
 * only the tab reference.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MaximizeOutputListener extends SelectionAdapter {

    final CsvImportTab tab;

    MaximizeOutputListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.maximizeOutputPane();

    }
}
