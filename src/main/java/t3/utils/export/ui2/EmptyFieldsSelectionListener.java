/*
 * Maps the empty fields combo's text onto the CSV options' empty field mode, then marks the tab
 * changed and refreshes it.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.CsvOptions;

/**
 * Sets how empty fields are imported from the entry chosen in the empty fields combo.
 */
class EmptyFieldsSelectionListener extends SelectionAdapter {

    final CsvImportTab tab;

    EmptyFieldsSelectionListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        String selected = tab.emptyFieldsCombo.getText();
        // Matching is on the exact entry text, so an entry whose text changes falls to the empty
        // string default.
        if ("Import as Null".equals(selected)) {
            tab.csvOptions.emptyFieldMode = CsvOptions.EmptyFieldMode.MAKE_NULL;
        } else if ("Exclude".equals(selected)) {
            tab.csvOptions.emptyFieldMode = CsvOptions.EmptyFieldMode.EXCLUDE;
        } else {
            // Any other text, including an empty combo, imports empty fields as empty strings.
            tab.csvOptions.emptyFieldMode = CsvOptions.EmptyFieldMode.MAKE_EMPTY_STRING;
        }
        tab.markDirty();
        tab.refresh();
    }
}
