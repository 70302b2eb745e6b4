package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.utils.CurrentOpFilter;
import app.utils.connman.OpenConnection;
import t3.eldanex.gui.tabs.AbstractStatsTab;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The server's current operations (currentOp), one document per operation, in the read-only
 * result views; refresh reads them again, filtered by the row above the results.
 */
@SuppressWarnings("serial")
public final class CurrentOpsTab extends AbstractStatsTab {

	Button allUsersCheck;
	Text databaseText;
	Text collectionText;
	Text clientText;
	/** One per entry of CurrentOpFilter.opTypes, in that order. */
	Button[] opTypeChecks;
	Button activeCheck;
	Button waitingForLockCheck;
	/** Operations running longer than this many seconds; 0 for any. */
	Spinner secsRunningSpinner;

	public static CurrentOpsTab create(Composite parent, AppWindow appWindow, OpenConnection connection) {
		CurrentOpsTab tab = new CurrentOpsTab(parent, appWindow, connection);
		tab.initialize();
		return tab;
	}

	private CurrentOpsTab(Composite parent, AppWindow appWindow, OpenConnection connection) {
		super(parent, appWindow, connection);
		titleLabel.setText("Current Operations");
		createFilterRow();
	}

	/**
	 * The filter of the operations, between the title and the toolbar: no operation type ticked
	 * means any type, an empty text any value.
	 */
	private void createFilterRow() {
		Composite row = new Composite(this, SWT.NONE);
		row.moveAbove(toolBarArea);
		row.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		row.setLayout(GridLayoutBuilder.create().numColumns(6).equalWidth(false).build());

		new Label(row, SWT.NONE).setText("Database:");
		databaseText = filterText(row);
		new Label(row, SWT.NONE).setText("Collection:");
		collectionText = filterText(row);
		new Label(row, SWT.NONE).setText("Client:");
		clientText = filterText(row);

		new Label(row, SWT.NONE).setText("Operations:");
		Composite types = new Composite(row, SWT.NONE);
		types.setLayoutData(GridDataBuilder.create().span(5, 1).build());
		types.setLayout(GridLayoutBuilder.create().numColumns(CurrentOpFilter.opTypes.length).margins(0, 0).build());
		opTypeChecks = new Button[CurrentOpFilter.opTypes.length];
		for (int i = 0; i < opTypeChecks.length; i++) {
			opTypeChecks[i] = new Button(types, SWT.CHECK);
			opTypeChecks[i].setText(CurrentOpFilter.opTypes[i]);
		}

		allUsersCheck = new Button(row, SWT.CHECK);
		allUsersCheck.setText("All users");
		allUsersCheck.setSelection(true);
		activeCheck = new Button(row, SWT.CHECK);
		activeCheck.setText("Active only");
		waitingForLockCheck = new Button(row, SWT.CHECK);
		waitingForLockCheck.setText("Waiting for lock");
		new Label(row, SWT.NONE).setText("Running longer than (s):");
		secsRunningSpinner = new Spinner(row, SWT.BORDER);
		secsRunningSpinner.setMaximum(Integer.MAX_VALUE);
		Button refreshButton = new Button(row, SWT.PUSH);
		refreshButton.setText("Refresh");
		refreshButton.addSelectionListener(new RefreshButtonListener(this));
	}

	private static Text filterText(Composite row) {
		Text text = new Text(row, SWT.BORDER);
		text.setLayoutData(GridDataBuilder.create().fill(true, false).hint(120, SWT.DEFAULT).build());
		return text;
	}

	/**
	 * The filter the row describes: "$all" as the All users box is, and only the fields that the
	 * other boxes and texts restrict.
	 */
	private CurrentOpFilter createFilter() {
		CurrentOpFilter filter = new CurrentOpFilter();
		filter.setAllUsers(allUsersCheck.getSelection());
		filter.setDatabase(databaseText.getText());
		filter.setCollection(collectionText.getText());
		filter.setClientPrefix(clientText.getText());
		for (int i = 0; i < opTypeChecks.length; i++) {
			if (opTypeChecks[i].getSelection()) {
				filter.setOpType(i);
			}
		}
		if (activeCheck.getSelection()) {
			filter.setActive(true);
		}
		if (waitingForLockCheck.getSelection()) {
			filter.setWaitingForLock(true);
		}
		if (secsRunningSpinner.getSelection() > 0) {
			filter.setSecsRunningAbove(secsRunningSpinner.getSelection());
		}
		return filter;
	}

	/**
	 * Reads the operations that the filter row lets through; the database name is the one the tab
	 * was opened on, or null for the connection.
	 */
	@Override
	public void refresh() {
		showProgress("Reading current operations", true, false);
		controller.loadCurrentOps(getConnection(), createFilter(), false, databaseName, this);
		needsRefresh = false;
	}
}
