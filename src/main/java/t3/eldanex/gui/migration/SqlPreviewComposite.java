/*
 * Shows a live SQL preview of a collection mapping in four tabs: table preview, statement preview,
 * preview log and export log. refreshPreview runs the mapping over every root node in a fresh
 * record session, merges the per-node LoadResults and hands the result, script source, documents
 * and mapping to the panes. The selected tab is then drawn asynchronously. The other tabs are
 * either drawn as well or only flagged stale; a stale tab is drawn by runTablesIfStale,
 * runScriptIfStale or runLogIfStale when PreviewTabSelectionListener sees it selected. The panes
 * exist only after the constructor has run createTabs, and every refresh depends on them.
 */
package t3.eldanex.gui.migration;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.RootNode;
import app.utils.sqlexport.MigrationOptions;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.ScriptSource;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlTable;
import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.FieldMappingGroup;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import app.utils.sqlexport.mongomappings.TypedFieldMapping;
import t3.utils.widgets.GridDataBuilder;

public class SqlPreviewComposite extends Composite {

	private CollectionMapping mappingSource;
	/**
	 * Root documents fed to the mapping; refreshPreview iterates them as RootNode and counts them
	 * for the preview log.
	 */
	private List tables;
	private LoadResult resultSet;
	private SqlRecordSession recordSession;
	/**
	 * Last mapping passed to showMapping, applied again by showSourceLater after a pane redraw.
	 * While it is null, nothing is applied again.
	 */
	private FieldMapping currentSource;

	private Map options;
	private CTabFolder tabFolder;
	private SqlTablePane tablePane;

	private boolean tablesStale;
	private boolean scriptStale;
	/**
	 * Force flags accumulate by OR while a tab is stale and are reset after its deferred draw, so
	 * one forced request is not lost to later unforced ones.
	 */
	private boolean scriptForce;
	private boolean logStale;
	private boolean logForce;
	private boolean showPreview;

	private SqlScriptPane scriptPane;
	private CTabItem previewLogTab;
	private CTabItem exportLogTab;
	private SessionLogPanel previewLogPane;
	private SessionLogPanel exportLogPane;

	public SqlPreviewComposite(Composite parent, int style, boolean showPreview, Map options) {
		super(parent, style);

		this.showPreview = showPreview;
		this.options = options;
		this.tables = Collections.emptyList();
		this.resultSet = LoadResult.empty();

		setLayout(t3.utils.widgets.GridLayoutBuilder.swtDefaults()
				.margins(0, 5)
				.build());

		tabFolder = createTabs(this);
		tabFolder.setSelection(0);
	}


	public List getRootNodes() {
		return tables;
	}


	/**
	 * Both setters rebuild the preview with force true and forceAll false, so every tab is redrawn
	 * rather than left stale.
	 */
	public void setPreviewRows(List tables) {
		this.tables = tables;
		refreshPreview(true, false);
	}


	public void setRootMapping(CollectionMapping cm) {
		this.mappingSource = cm;
		refreshPreview(true, false);
	}


	public void enableRedraw() {
		tablePane.setRedraw(true);
	}


	public void showMapping(FieldMapping fm) {
		showSource(fm, PreviewPart.BOTH);
	}


	/**
	 * Selecting the export log tab triggers no redraw, because its index has no case in
	 * PreviewTabSelectionListener.
	 */
	public void bindExport(SqlRecordSession recordSession, Supplier supplier, boolean activate) {

		exportLogPane.setSession(recordSession, supplier);
		if (activate) {
			// The folder is looked up from the tab item itself; if it is null, the tab is not
			// selected.
			CTabFolder tabFolder = exportLogTab.getParent();
			if (tabFolder != null) {
				tabFolder.setSelection(exportLogTab);
			}
		}
	}


	private void showSource(FieldMapping fm, PreviewPart part) {

		this.currentSource = fm;
		SqlTable tab = fm.getTable();
		SqlColumn col = null;

		// An ignored field has no column of its own, so the preview uses the parent group's table
		// with no column highlighted; without a parent, fm.getTable() is kept.
		if (fm.isIgnored()) {
			FieldMappingGroup group = fm.getParent();
			if (group != null) {
				tab = group.getTable();
			}
		}
		else if (fm instanceof TypedFieldMapping) {
			col = ((TypedFieldMapping) fm).getSqlColumn();
		}

		// BOTH updates both panes, while TABLE and SCRIPT let a single pane's redraw restore only
		// its own highlight.
		if (part == PreviewPart.TABLE ||
				part == PreviewPart.BOTH) {
			tablePane.showTable(tab, col);
		}

		if (part == PreviewPart.SCRIPT ||
				part == PreviewPart.BOTH) {
			scriptPane.showTable(tab, col);
		}
	}


	private void showSourceLater(PreviewPart part) {

		// Deferred so the highlight is applied after the pane refresh that queued it.
		// currentSource is read when the task runs, so a later showMapping wins.
		t3.utils.widgets.SwtUtils.asyncExec(this, () -> {
			if (currentSource != null) {
				showSource(currentSource, part);
			}
		});

	}


	private CTabFolder createTabs(Composite parent) {

		t3.utils.widgets.ControlTabFolder result = new t3.utils.widgets.ControlTabFolder(parent, true);
		GridData layoutData = GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build();
		result.setLayoutData(layoutData);

		// The order of these calls fixes the tab indices 0 to 3 that PreviewTabSelectionListener
		// and refreshPreview switch on. Reordering them changes which pane each index draws.
		result.addTab("SQL Table Preview", createTablePane(result));
		result.addTab("SQL Statement Preview", createScriptPane(result));

		previewLogTab = result.addTab("SQL Preview Log Messages", createPreviewLogPane(result));
		exportLogTab = result.addTab("SQL Export Log Messages", createExportLogPane(result));

		t3.utils.widgets.SwtUtils.styleTabFolder(result);

		// Each count reported by the export log pane becomes the tab title through a deferred call
		// bound to the tab; for example, 12 gives "SQL Export Log Messages (12)".
		exportLogPane.setCountListener(i ->
		t3.utils.widgets.SwtUtils.asyncExec(exportLogTab, () ->
		exportLogTab.setText("SQL Export Log Messages (" + i + ")")));

		result.addSelectionListener(new PreviewTabSelectionListener(this, result));

		return result;
	}


	final void runTablesIfStale() {
		if (this.tablesStale) {
			drawTables();
		}
	}


	/**
	 * The force flag is consumed only when a draw actually happens.
	 */
	final void runScriptIfStale() {
		if (this.scriptStale) {
			drawScript(scriptForce);
			scriptForce = false;
		}
	}


	final void runLogIfStale() {
		if (this.logStale) {
			drawPreviewLog(logForce);
			logForce = false;
		}
	}


	private Composite createTablePane(CTabFolder parent) {

		SqlTablePane result = new SqlTablePane(parent, SWT.HORIZONTAL);
		result.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
				.grab(true, true).build());
		this.tablePane = result;

		return result;
	}


	private Composite createScriptPane(CTabFolder parent) {

		SqlScriptPane scriptPane = new SqlScriptPane(parent, SWT.NONE);
		scriptPane.setOptions(showPreview, options);
		scriptPane.setLayoutData(GridDataBuilder.swtDefaults().build());

		this.scriptPane = scriptPane;
		return scriptPane;
	}


	private Composite createPreviewLogPane(CTabFolder parent) {

		SessionLogPanel logPane = new SessionLogPanel(parent, SWT.NONE);
		logPane.setLayoutData(GridDataBuilder.swtDefaults().build());

		this.previewLogPane = logPane;
		return logPane;
	}


	private Composite createExportLogPane(CTabFolder parent) {

		SessionLogPanel logPane = new SessionLogPanel(parent, SWT.NONE);
		logPane.setLayoutData(GridDataBuilder.swtDefaults().build());

		this.exportLogPane = logPane;
		return logPane;
	}


	/**
	 * The new options reach the script pane at once, and reach the record session at the next
	 * refreshPreview.
	 */
	public void updateOptions(boolean en, Map options) {

		this.options = options;
		scriptPane.setOptions(en, options);
	}


	public void refreshPreview(boolean force, boolean forceAll) {

		// Starts from an empty result each time. With no mapping, the panes receive an empty
		// result, a null script source and a closed, empty session.
		resultSet = LoadResult.empty();
		// The elapsed time covers only session setup, mapping and close, not the pane updates.
		long t1 = System.currentTimeMillis();
		ScriptSource ss = null;

		recordSession = new SqlRecordSession("Live Preview", options);
		if (mappingSource != null) {

			ss = mappingSource.getScriptSource();
			mappingSource.startSession(recordSession);

			for (RootNode node : (List<RootNode>) tables) {

				LoadResult rs = mappingSource.process(recordSession, node);
				// Results accumulate in node order; with two root nodes the result is
				// empty.append(r1).append(r2).
				resultSet = resultSet.append(rs);
			}
		}

		// The session is closed before the panes see it; the log pane reads its messages later.
		recordSession.close();
		Duration duration = Duration.ofMillis(System.currentTimeMillis() - t1);

		tablePane.setResultSet(resultSet);
		tablePane.setScriptSource(ss);
		scriptPane.setDocuments(tables);
		scriptPane.setMapping(mappingSource);

		long tableCount = tables.size();
		// tableCount is the number of root nodes, passed twice into the options shown by the log
		// pane.
		previewLogPane.setSession(recordSession,() -> new MigrationOptions(100, duration, tableCount, tableCount, null));

		// Example: with tab 1 selected, forceAll true and force true, drawScript(true) is queued,
		// the tables are flagged stale, and the log is flagged stale with logForce set. Opening
		// tab 0 later runs drawTables through runTablesIfStale. With forceAll false, all three
		// draws are queued instead.
		switch(tabFolder.getSelectionIndex()) {

		case 0:
			t3.utils.widgets.SwtUtils.asyncExec(this, this::drawTables);
			// other tabs are stale
			if (forceAll) {
				markScriptStale(force);
				markLogStale(force);
			}
			else {
				t3.utils.widgets.SwtUtils.asyncExec(this, () -> drawScript(force));
				t3.utils.widgets.SwtUtils.asyncExec(this, () -> drawPreviewLog(force));
			}
			break;

		case 1:
			t3.utils.widgets.SwtUtils.asyncExec(this, () -> drawScript(force));
			// other tabs are stale
			if (forceAll) {
				markTablesStale();
				markLogStale(force);
			}
			else {
				t3.utils.widgets.SwtUtils.asyncExec(this, this::drawTables);
				t3.utils.widgets.SwtUtils.asyncExec(this, () -> drawPreviewLog(force));
			}
			break;

		case 2:
			t3.utils.widgets.SwtUtils.asyncExec(this, () -> drawPreviewLog(force));
			// other tabs are stale
			if (forceAll) {
				markTablesStale();
				markScriptStale(force);
			}
			else {
				t3.utils.widgets.SwtUtils.asyncExec(this, this::drawTables);
				t3.utils.widgets.SwtUtils.asyncExec(this, () -> drawScript(force));
			}
			break;

		// Index 3 (the export log) or no selection: when forceAll is set, nothing is drawn now.
		default:
			if (forceAll) {
				markTablesStale();
				markScriptStale(force);
				markLogStale(force);
			}
			else {
				t3.utils.widgets.SwtUtils.asyncExec(this, this::drawTables);
				t3.utils.widgets.SwtUtils.asyncExec(this, () -> drawScript(force));
				t3.utils.widgets.SwtUtils.asyncExec(this, () -> drawPreviewLog(force));
			}
			break;
		}
	}


	private void markTablesStale() {
		tablesStale = true;
	}


	private void markScriptStale(boolean force) {
		this.scriptForce |= force;
		this.scriptStale = true;
	}


	private void markLogStale(boolean force) {
		this.logForce |= force;
		this.logStale = true;
		// The title is refreshed even though the log itself is not redrawn yet, so the count stays
		// current while the tab is stale.
		updateLogTitle();
	}


	private void drawTables() {

		// Redraw is suspended during the rebuild and restored in finally, so the pane repaints
		// even if refresh throws. The stale flag clears only when refresh returns normally.
		tablePane.setRedraw(false);
		try {
			tablePane.refreshTables();
			tablesStale = false;
			showSourceLater(PreviewPart.TABLE);
		}
		finally {
			tablePane.setRedraw(true);
		}
	}


	private void drawScript(boolean force) {

		scriptPane.setRedraw(false);
		try {
			scriptPane.refresh(force);
			scriptStale = false;
			showSourceLater(PreviewPart.SCRIPT);
		}
		finally {
			scriptPane.setRedraw(true);
		}
	}


	private void drawPreviewLog(boolean force) {

		previewLogPane.setRedraw(false);
		try {
			updateLogTitle();
			previewLogPane.refresh(force);
			logStale = false;
		}
		finally {
			previewLogPane.setRedraw(true);
		}
	}


	private void updateLogTitle() {

		// Deferred; it counts the messages of whatever session is current when it runs. For
		// example, 3 messages give "Log Messages Preview (3)".
		t3.utils.widgets.SwtUtils.asyncExec(this, () -> {
			int size = recordSession.getLog().getMessages().size();

			previewLogTab.setText("Log Messages Preview (" + size + ")");
		});
	}

}
