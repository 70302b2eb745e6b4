/*
 * Shows the columns of one SQL table as a JFace table, one viewer column per SQL column, with rows
 * taken from the nodes of a table mapping. setData rebuilds everything only when the table or
 * mapping changes: the old Table widget is disposed and the column-to-widget map replaced before
 * buildColumns creates fresh widgets. showColumn records the chosen column, which the label
 * providers can read through this composite, and scrolls it into view.
 */
package t3.eldanex.gui.migration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import convert.veltavio.SqlFormat;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlTable;
import t3.utils.sqlexport.model.TableMapping;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class ColumnTableComposite extends Composite {
  private SqlTable sqlTable;
  private TableViewer tableViewer;
  SqlColumn selectedColumn;
  private TableMapping tableMapping;
  /**
   * Maps each SqlColumn to its TableColumn widget; stays null until the first setData, which is
   * why showColumn checks it.
   */
  private Map columnItems;

  public ColumnTableComposite(Composite parent) {
    super(parent, SWT.NONE);
    this.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
  }

  private void clearTable() {
    // A fresh map is needed because the old TableColumn widgets are disposed together with their
    // table just below.
    this.columnItems = new HashMap();

    if (this.tableViewer != null) {
      Table table = this.tableViewer.getTable();

      if (table != null && !table.isDisposed()) {
        table.dispose();
      }
    }
  }

  public void setData(SqlTable sqlTable, TableMapping tableMapping) {
    // The table is compared by equals but the mapping by identity, so an equal table paired with a
    // different mapping instance still triggers a rebuild; the same table and same mapping
    // instance do not.
    if (!Objects.equals(this.sqlTable, sqlTable) || this.tableMapping != tableMapping) {
      this.clearTable();
      this.sqlTable = sqlTable;
      this.tableMapping = tableMapping;
      this.buildColumns();
    }
  }

  /**
   * selectedColumn is updated even when the column has no widget; only a known, undisposed column
   * is scrolled into view and causes the viewer to refresh its rows.
   */
  public void showColumn(SqlColumn column) {
    this.selectedColumn = column;
    TableColumn tableColumn;

    if (this.columnItems != null) {
      tableColumn = (TableColumn) this.columnItems.get(column);

      if (tableColumn != null && !tableColumn.isDisposed()) {
        Table table = this.tableViewer.getTable();
        table.showColumn(tableColumn);
        this.tableViewer.refresh(true, true);
      }
    }
  }

  /**
   * Requires sqlTable to be non-null, since its database profile is read, and columnItems to have
   * been reset by clearTable.
   */
  private void buildColumns() {
    Table table = (Table) WidgetFactory2.TABLE.create(this);
    table.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    tableViewer = new TableViewer(table);
    Display display = this.getDisplay();
    // With the system theme fixed RGB blue and green are used; otherwise the SWT dark blue and
    // dark green system colours.
    Color colorCustom = ThemeSettings.current.isSystemTheme() ? ColorUtils.rgb(0, 114, 225) : display.getSystemColor(SWT.COLOR_DARK_BLUE);
    Color colorDefault = ThemeSettings.current.isSystemTheme() ? ColorUtils.rgb(34, 139, 34) : display.getSystemColor(SWT.COLOR_DARK_GREEN);
    Color altBackground = ThemeSettings.current.usesAlternateBackground() ? Theme.getThemeColor("alternate-background") : display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    SqlFormat format = this.sqlTable.getDatabase().getProfile().getSqlFormat();

    for (Iterator iterator = this.sqlTable.getColumns().iterator(); iterator.hasNext(); ) {
      SqlColumn column = (SqlColumn) iterator.next();
      // A column named id shows as "id (<native type for the profile's SQL format>)", while a
      // custom column shows its custom value inside the parentheses instead.
      String header = column.getName() + " (" + (column.toObject().isCustom() ? column.toObject().getCustomValue() : column.getSqlType().toNativeDisplayString(format)) + ")";
      TableColumn tableColumn = new TableColumn(table, SWT.NONE);
      // Every column starts at a fixed width of 120 pixels.
      tableColumn.setWidth(120);
      tableColumn.setText(header);
      this.columnItems.put(column, tableColumn);
      TableViewerColumn viewerColumn = new TableViewerColumn(this.tableViewer, tableColumn);
      viewerColumn.setLabelProvider(new SqlColumnLabelProvider(this, column, colorCustom, colorDefault, altBackground));
    }

    this.tableViewer.setContentProvider(new ArrayContentProvider());

    // Without a mapping the viewer gets an empty array, so headers appear but no rows.
    if (this.tableMapping == null) {
      this.tableViewer.setInput(new TableMapping[0]);
    } else {
      this.tableViewer.setInput(this.tableMapping.getNodes().toArray());
    }
  }

}
