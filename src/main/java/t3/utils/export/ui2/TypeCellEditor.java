package t3.utils.export.ui2;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.pagedtable.CellEditorFactory;
import app.utils.pagedtable.TableColumnViewer;
import t3.utils.export.ExportFieldType;

/**
 * Edits the type of a mapping row's field with a combo of the import types; the new type goes to
 * the CSV options of the row's column and the output preview is rebuilt.
 */
class TypeCellEditor implements CellEditorFactory {

    final CsvImportTab tab;
    final TableColumnViewer table;

    TypeCellEditor(CsvImportTab tab, TableColumnViewer table) {
        this.tab = tab;
        this.table = table;
    }

    @Override
    public CellEditor createEditor(Object element, Composite parent) {
        String[] names = Arrays.stream(ExportFieldType.values()).map(type -> type.name).toArray(String[]::new);
        return new ComboBoxCellEditor(parent, names, SWT.READ_ONLY);
    }

    @Override
    public boolean canEdit(Object element) {
        return !((MappingRow) element).isIgnored();
    }

    @Override
    public Object getValue(Object element) {
        return ((MappingRow) element).getFieldType().ordinal();
    }

    @Override
    public void setValue(Object element, Object value) {
        int index = ((Integer) value).intValue();
        // -1: nothing chosen in the combo
        if (index < 0) {
            return;
        }
        MappingRow row = (MappingRow) element;
        ExportFieldType type = ExportFieldType.values()[index];
        row.setFieldType(type);
        int column = tab.csvOptions.headers.indexOf(row.getSourceName());
        if (column >= 0 && column < tab.csvOptions.fieldTypes.length) {
            tab.csvOptions.fieldTypes[column] = type;
        }
        table.refreshAll();
        tab.markDirty();
        tab.refreshOutputPreview();
    }
}
