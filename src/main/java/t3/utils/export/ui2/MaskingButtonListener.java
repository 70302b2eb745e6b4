/*
 * Ties a widget's selection to the CSV import tab: each selection calls the tab's
 * openMaskingEditor, and the event itself is unused.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the field masking editor.
 */
class MaskingButtonListener extends SelectionAdapter {

    final CsvImportTab tab;

    MaskingButtonListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.openMaskingEditor();
    }
}
