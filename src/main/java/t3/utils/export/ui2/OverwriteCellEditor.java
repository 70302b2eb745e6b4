package t3.utils.export.ui2;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import app.utils.pagedtable.CellEditorFactory;
import app.utils.pagedtable.TableColumnViewer;

/**
 * Edits the name a mapping row's field gets in the imported documents; the name goes to the CSV
 * options of the row's column and the output preview is rebuilt.
 */
class OverwriteCellEditor implements CellEditorFactory {

    final CsvImportTab tab;
    final TableColumnViewer table;

    OverwriteCellEditor(CsvImportTab tab, TableColumnViewer table) {
        this.tab = tab;
        this.table = table;
    }

    @Override
    public CellEditor createEditor(Object element, Composite parent) {
        return new TextCellEditor(parent);
    }

    @Override
    public boolean canEdit(Object element) {
        return !((MappingRow) element).isIgnored();
    }

    @Override
    public Object getValue(Object element) {
        String name = ((MappingRow) element).getTargetName();
        return name == null ? "" : name;
    }

    @Override
    public void setValue(Object element, Object value) {
        MappingRow row = (MappingRow) element;
        String name = ((String) value).trim();
        // a blank name keeps the field's current name
        if (name.isEmpty() || name.equals(row.getTargetName())) {
            return;
        }
        row.setTargetName(name);
        tab.setFieldName(tab.csvOptions.headers.indexOf(row.getSourceName()), name);
        table.refreshAll();
        tab.markDirty();
        tab.refreshOutputPreview();
    }
}
