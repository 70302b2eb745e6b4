package t3.utils.export.ui2;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sets the CSV import's insertion mode from the entry chosen in the insertion mode combo.
 */
class CsvInsertionModeListener extends SelectionAdapter {

    final CsvImportTab tab;

    CsvInsertionModeListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        String desc = tab.insertionModeCombo.getText();
        // Text that matches no mode keeps the current mode.
        Arrays.stream(t3.utils.export.InsertionMode.values())
                .filter(m -> m.toLongDescription().equals(desc))
                .findFirst()
                .ifPresent(mode -> tab.insertionMode = mode);
        tab.markDirty();
    }
}
