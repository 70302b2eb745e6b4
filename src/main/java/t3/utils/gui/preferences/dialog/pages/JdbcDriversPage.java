/*
 * Fills a two-column table with each driver that DriverManager reports, showing its class name and
 * its major.minor version. createControls adds the heading label and the table's columns, then
 * calls apply to fill the rows. resetToDefaults and apply do the same thing: they empty the table,
 * refill it and pack the columns.
 */
package t3.utils.gui.preferences.dialog.pages;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Collections;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * JDBC drivers page: lists the JDBC drivers the SQL connections can use, with their versions. It
 * keeps no preference values; apply reloads the list.
 */
public class JdbcDriversPage extends FilterablePanel {

    private Table driverTable;

    public JdbcDriversPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 10).build());
        // The page grabs space vertically as well, so the table below can fill the page's height.
        composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        addEntry(() -> {
            String text = "Available JDBC drivers";
            Label label = new Label(composite, SWT.NONE);
            label.setText(text);
            return new Pair<>(text, label);
        });

        // FULL_SELECTION highlights the whole row, not only the first cell.
        driverTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
        driverTable.setHeaderVisible(true);
        driverTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new TableColumn(driverTable, SWT.NONE).setText("Driver");
        new TableColumn(driverTable, SWT.NONE).setText("Version");
        // apply writes cells 0 and 1, so both columns must exist before it runs.
        apply();
    }

    @Override
    protected void apply() {
        // Clearing first keeps repeated calls to apply from adding duplicate rows.
        driverTable.removeAll();
        // Collections.list copies the Enumeration into a list. A driver reporting major 4 and
        // minor 2 shows as "4.2".
        for (Driver driver : Collections.list(DriverManager.getDrivers())) {
            TableItem item = new TableItem(driverTable, SWT.NONE);
            item.setText(0, driver.getClass().getName());
            item.setText(1, driver.getMajorVersion() + "." + driver.getMinorVersion());
        }
        // Packing runs after filling, so each column fits its longest text.
        for (TableColumn column : driverTable.getColumns()) {
            column.pack();
        }
    }

    @Override
    public void resetToDefaults() {
        apply();
    }
}
