/*
 * Splits the preview into a name-sorted list of the SQL tables a script source produces and a
 * detail area. The detail area stacks one ColumnTableComposite per table in a StackLayout. Callers
 * set the script source and result set first, then call refreshTables, which rebuilds both the
 * list and the panels. Selecting a list row, or calling showTable, fills that table's panel with
 * its TableMapping from the result set and brings the panel to the top.
 */
package t3.eldanex.gui.migration;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.ScriptSource;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlTable;
import t3.utils.sqlexport.model.TableMapping;

/**
 * List of tables produced by the mapping
 * additional details about selected table
 */
public class SqlTablePane extends t3.utils.widgets.SplitPane {

	private TableViewer tableViewer;
	private TableColumn tableHeader;
	private Composite rightPane;
	private StackLayout panelStack;
	private Composite panelHost;
	/**
	 * Maps each SqlTable to its ColumnTableComposite. It is replaced on every resetPanelHost, so entries
	 * never outlive their panels.
	 */
	private Map tablePanels;

	private ScriptSource scriptSource;
	private LoadResult resultSet;


	public SqlTablePane(Composite parent, int style) {
		super(parent, style);

		setSashWidth(t3.utils.widgets.SwtUtils.scale(5));
		tablePanels = new HashMap();

		Composite tablePane = new Composite(this, SWT.NONE);
		tablePane.setLayout(t3.utils.widgets.GridLayoutBuilder.compact()
				.extendedMargins(0, 1, 1, 0)
				.build());

		tablePane.addPaintListener(ev -> t3.utils.widgets.SwtUtils.drawBorders(ev.gc, tablePane,
				true, false, false, true));

		ListTableComposite tableList = new ListTableComposite(tablePane, SWT.NONE);
		tableList.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
				.grab(true, true).build());
		tableViewer = tableList.getViewer();
		tableViewer.getTable().setLinesVisible(false);
		tableViewer.getTable().setHeaderVisible(true);
		// A programmatic selection from showTable also arrives here, first with no column, before
		// showTable applies its own column.
		tableViewer.addSelectionChangedListener(ev -> onTableSelectionChanged());

		tableHeader = tableList.getNameColumn();
		tableList.setLabelProvider(new SqlTableLabelProvider(this));

		Composite mappingPane = new Composite(this, SWT.DOUBLE_BUFFERED);
		mappingPane.setLayout(t3.utils.widgets.GridLayoutBuilder.compact()
				.extendedMargins(1, 0, 1, 0)
				.build());

		rightPane = mappingPane;
		rightPane.addPaintListener(ev -> t3.utils.widgets.SwtUtils.drawBorders(ev.gc, rightPane,
				true, false, true, false));

		resetPanelHost();
		// The left list gets one fifth of the width and the details get four fifths.
		setWeights(new int[] { 1, 4 });
	}


	private void onTableSelectionChanged() {
		Object sel = tableViewer.getStructuredSelection().getFirstElement();
		if (sel instanceof SqlTable) {
			showTableDetails((SqlTable) sel, null);
		}
	}


	private void resetPanelHost() {

		// Old panels are disposed with their host composite. A fresh StackLayout starts with no
		// top control, so the detail area stays blank until a table is shown.
		tablePanels = new HashMap();
		if (panelHost != null && !panelHost.isDisposed()) {
			panelHost.dispose();
		}

		panelHost = new Composite(rightPane, SWT.NONE);
		panelHost.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults().grab(true, true).build());
		panelStack = new StackLayout();
		panelHost.setLayout(panelStack);
	}


	public void setScriptSource(ScriptSource scriptSource) {
		this.scriptSource = scriptSource;
	}

	public void setResultSet(LoadResult resultSet) {
		this.resultSet = resultSet;
	}


	public void refreshTables() {

		List tables = Collections.emptyList();
		if (scriptSource != null) {
			tables = scriptSource.getTables();
		}

		// Example: tables orders, accounts and items become the input [accounts, items, orders]
		// with the header "SQL Tables (3)". Panels are still created in the source's order and
		// keyed by table, so that order does not affect lookup.
		Comparator comp = Comparator.comparing(SqlTable::getName);
		Object[] tarr = tables.stream().sorted(comp).toArray();
		tableViewer.setInput(tarr);
		tableHeader.setText("SQL Tables (" + tarr.length + ")");

		resetPanelHost();

		for (SqlTable t : (List<SqlTable>) tables) {
			addTablePanel(t);
		}

		// Shows the details again for whatever the viewer still has selected after the new input;
		// with no SqlTable selected, the detail area stays blank.
		onTableSelectionChanged();
	}


	public void showTable(SqlTable table, SqlColumn col) {

		selectTable(table);
		SqlColumn viewCol = col;
		// With no column given, the primary key column is highlighted.
		if (viewCol == null) {
			viewCol = table.getPrimaryKeyColumn();
		}

		showTableDetails(table, viewCol);
	}

	private void selectTable(SqlTable table) {
		tableViewer.setSelection(new StructuredSelection(table), true);
	}


	private void showTableDetails(SqlTable table, SqlColumn col) {

		ColumnTableComposite panel = (ColumnTableComposite) tablePanels.get(table);
		// A table with no panel from the last refreshTables is ignored.
		if (panel != null) {

			Map mapMap = resultSet.getTableMappings();
			rightPane.setRedraw(false);
			try {

				// Panel data is set again on every show, so it reflects the latest result set;
				// layout runs only when the top panel changes.
				panel.setData(table, (TableMapping) mapMap.get(table));
				panel.showColumn(col);
				if (panelStack.topControl != panel) {
					panelStack.topControl = panel;
					rightPane.layout(true, true);
				}
			}
			finally {
				rightPane.setRedraw(true);
			}
		}
	}


	private void addTablePanel(SqlTable table) {

		ColumnTableComposite panel = new ColumnTableComposite(panelHost);
		tablePanels.put(table, panel);
	}
}
