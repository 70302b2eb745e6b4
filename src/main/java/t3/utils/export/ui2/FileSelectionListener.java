package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the CSV source to the file in the path field, parsing its header again.
 */
class FileSelectionListener extends SelectionAdapter {

    final CsvImportTab tab;

    FileSelectionListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.selectFileSource(true);
        tab.markDirty();
    }
}
