/*
 * Copies the don't-infer-structure checkbox into the CSV options, marks the tab as changed and
 * refreshes it.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the don't-infer-structure checkbox into the CSV options.
 */
class DocumentStructureListener extends SelectionAdapter {

    final CsvImportTab tab;

    DocumentStructureListener(CsvImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.csvOptions.doNotInferStructure = tab.noStructureCheckbox.getSelection();
        tab.markDirty();
        tab.refresh();
    }
}
