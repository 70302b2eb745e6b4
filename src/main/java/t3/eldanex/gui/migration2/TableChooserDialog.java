/*
 * Builds a dialog that lists the tables a SqlConnection reports as rows of catalog, schema and
 * table, and lets the user select one row or, when constructed with multiple set, several. The
 * rows are read once, when the dialog area is created. Pressing OK copies the viewer's selection
 * into selected, which the two getters read after the dialog is done. setMessage has to be called
 * before the dialog area is built for its label to appear.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import convert.veltavio.QualifiedColumn;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.metadata.SelectedTable;

/**
 * Lets the user pick one table, or several, of the SQL database behind a connection.
 */
public class TableChooserDialog extends BaseDialog {

    private final SqlConnection connection;
    /**
     * Chooses SWT.MULTI over SWT.SINGLE for the table; the two-argument constructor passes false.
     */
    private final boolean multiple;
    private String message;
    private TableViewer viewer;
    /**
     * Starts empty, so the getters return an empty list and null when OK is never pressed.
     */
    private List<SelectedTable> selected = new ArrayList<>();

    public TableChooserDialog(Shell parentShell, SqlConnection connection) {
        this(parentShell, connection, false);
    }

    public TableChooserDialog(Shell parentShell, SqlConnection connection, boolean multiple) {
        super(parentShell);
        this.connection = connection;
        this.multiple = multiple;
    }

    /** The text above the list of tables. */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        if (message != null) {
            Label label = new Label(area, SWT.WRAP);
            label.setText(message);
            label.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        }
        // FULL_SELECTION lets a click anywhere in a row select that row, not only its first cell.
        viewer = new TableViewer(area, (multiple ? SWT.MULTI : SWT.SINGLE) | SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLayoutData(GridDataBuilder.create().grab(true, true).hint(480, 320).build());
        addColumn("Catalog", 120, SelectedTable::getCatalog);
        addColumn("Schema", 120, SelectedTable::getSchema);
        addColumn("Table", 220, SelectedTable::getName);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(readTables());
        return area;
    }

    private void addColumn(String title, int width, java.util.function.Function<SelectedTable, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                String value = text.apply((SelectedTable) element);
                // A missing catalog, schema or name shows as an empty cell rather than null text.
                return value == null ? "" : value;
            }
        });
    }

    private List<SelectedTable> readTables() {
        List<SelectedTable> tables = new ArrayList<>();
        try {
            for (QualifiedColumn table : connection.getTables()) {
                tables.add(new SelectedTable(table.getSchema(), table.getTable(), table.getColumn()));
            }
        } catch (RuntimeException e) {
            Logger.error(e, "Unable to list the tables");
        }
        return tables;
    }

    @Override
    protected void okPressed() {
        // Copies the selection into a new list before super.okPressed runs, so the result no
        // longer depends on the viewer.
        selected = new ArrayList<>(((IStructuredSelection) viewer.getSelection()).toList());
        super.okPressed();
    }

    /** The tables picked, in list order; empty after cancelling. */
    public List<SelectedTable> getSelectedTables() {
        return selected;
    }

    /** The first table picked, or null. */
    public SelectedTable getSelectedTable() {
        return selected.isEmpty() ? null : selected.get(0);
    }
}
