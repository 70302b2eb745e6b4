package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sets the trim flags from the entry chosen in the trim combo: None, Leading, Trailing or All.
 */
class TrimSelectionListener extends SelectionAdapter {

    final CsvImportTab tab;

    TrimSelectionListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        String selected = tab.trimCombo.getText();
        tab.csvOptions.trimLeading = "Leading".equals(selected) || "All".equals(selected);
        tab.csvOptions.trimTrailing = "Trailing".equals(selected) || "All".equals(selected);
        tab.markDirty();
        tab.refresh();
    }
}
