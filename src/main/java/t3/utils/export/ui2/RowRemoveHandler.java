package t3.utils.export.ui2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

import app.utils.pagedtable.TableColumnViewer;
import app.utils.pagedtable.TableEventListener;

/**
 * Delete or backspace in the mapping table leaves the selected fields out of the import; pressed
 * again on a left-out field, the field is imported again.
 */
class RowRemoveHandler implements TableEventListener {

    final CsvImportTab tab;
    final TableColumnViewer table;

    RowRemoveHandler(CsvImportTab tab, TableColumnViewer table) {
        this.tab = tab;
        this.table = table;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode != SWT.DEL && e.keyCode != SWT.BS) {
            return;
        }
        for (Object selected : table.getModel().copyColumns()) {
            MappingRow row = (MappingRow) selected;
            row.setIgnored(!row.isIgnored());
            int column = tab.csvOptions.headers.indexOf(row.getSourceName());
            if (column >= 0 && column < tab.csvOptions.ignoredFields.length) {
                tab.csvOptions.ignoredFields[column] = row.isIgnored();
            }
        }
        table.refreshAll();
        tab.markDirty();
        tab.refreshOutputPreview();
    }
}
