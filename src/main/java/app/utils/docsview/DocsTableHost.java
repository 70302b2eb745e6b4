package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.utils.DocumentContext;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RichDocument;
import app.utils.document.RootNode;
import app.utils.gui.ToolPanel;
import app.utils.pagedtable.TableEventListener;
import t3.utils.docsview.tableview.CellValue;
import t3.utils.docsview.tableview.DocsRow;
import t3.utils.docsview.tableview.DocsTableView;
import t3.utils.fields.ShortcutRegistry;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The table view of a result. It shows one level of the documents at a time (the documents, or the
 * fields of an embedded document or array) in a {@link DocsTableView} panel; stepping into a cell
 * or back out shows the panel of that level, kept while the result stays the same.
 */
public class DocsTableHost extends Composite implements ToolPanel {

	/** Handles the keys that the panel's own shortcuts leave unhandled. */
	public interface KeyHandler {
		boolean handle(int keyCode, int stateMask);
	}

	/** The panels made so far, in the order they were made. */
	static final class PanelHolder {
		private final List<DocsTableView> panels = new ArrayList<>();

		List<DocsTableView> getPanels() {
			panels.removeIf(DocsTableView::isDisposed);
			return new ArrayList<>(panels);
		}
	}

	private final DocsViewType viewType;
	private final DocsActions actions;
	private final DocumentContext dataContext;
	private final boolean multiline;
	private TabPanelAdapter adapter;
	private final DocsTableViewState tableState = new DocsTableViewState();

	final PanelHolder panelHolder = new PanelHolder();
	final List<TableEventListener> listeners = new ArrayList<>();
	public final KeyHandler keyHandler = (keyCode, stateMask) ->
			ShortcutRegistry.INSTANCE.getShortcutTable().dispatchKey(keyCode, stateMask);

	/** The field order the panels start with. */
	TableSortMode tableSettings = TableSortMode.getGlobal();
	/** Whether the panels can be refreshed from their cells. */
	boolean sortOrder = true;
	/** Whether the panels show the breadcrumb of the level they show. */
	boolean filterText;
	/** Whether the panels hide the _id column. */
	Boolean countSupplier = Boolean.FALSE;
	/** Whether a panel takes the focus when it is shown. */
	boolean focusOnShow = true;
	FocusListener focusListener;
	/** Set while the panels are rebuilt; no panel is revealed meanwhile. */
	boolean busy;

	private SizeLimitMode sizeLimit = SizeLimitMode.OFF;
	/** Whether the panels sort their rows from the column headers; see setSortingEnabled. */
	private boolean sortingEnabled = true;
	/** Whether the panels keep every field of their rows as a column; see setShowAll. */
	private boolean showAll;
	private DocNode document;
	private CellValue current;
	private boolean loaded;
	private String title = "Table View";

	public DocsTableHost(Composite parent, DocsViewType viewType, DocsActions actions, DocumentContext dataContext,
			boolean loadData, boolean readOnly, boolean multiline, boolean hideToolbar) {
		super(parent, SWT.NONE);
		this.viewType = viewType;
		this.actions = actions;
		this.dataContext = dataContext;
		this.loaded = !loadData;
		this.filterText = !hideToolbar;
		this.multiline = multiline;
		this.adapter = new TabPanelAdapter(this, actions, dataContext, !readOnly, multiline, true, false);
		setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
	}

	public DocsViewType getViewType() {
		return viewType;
	}

	/** What the table is embedded in: the composite it was made in. */
	public Object getHostObject() {
		return getParent();
	}

	public DocsTableViewState getTableState() {
		return tableState;
	}

	public TableSortMode getSortMode() {
		return tableState.getSortMode() != null ? tableState.getSortMode() : tableSettings;
	}

	public SizeLimitMode getSizeLimit() {
		return sizeLimit;
	}

	public void setSizeLimit(SizeLimitMode sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	/** Sets the field order of the panels, those shown and those made later. */
	public void setSortMode(TableSortMode sortMode) {
		tableSettings = sortMode;
		tableState.setSortMode(sortMode);
	}

	/** Lets the panels sort their rows from the column headers, or not. */
	public void setSortingEnabled(boolean sortingEnabled) {
		this.sortingEnabled = sortingEnabled;
		for (DocsTableView panel : panelHolder.getPanels()) {
			panel.setSortable(sortingEnabled);
		}
	}

	/**
	 * Makes the panels keep every field of their rows as a column (as "show all fields" does), so
	 * the columns stay even for rows that lack some fields.
	 */
	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	/** Sizes the columns to their content instead of the widths stored for the fields. */
	public void setAutoResize(boolean autoResize) {
		setSizeLimit(autoResize ? new SizeLimitMode(false, 0) : SizeLimitMode.OFF);
	}

	/** The panel shown, or null before the first document. */
	public DocsTableView getActivePanel() {
		for (DocsTableView panel : panelHolder.getPanels()) {
			if (panel.getVisible()) {
				return panel;
			}
		}
		return null;
	}

	/** The first selected row of the panel shown, or null. */
	public DocsRow getActiveRow() {
		DocsTableView panel = getActivePanel();
		if (panel == null || panel.getSelectedRows().isEmpty()) {
			return null;
		}
		return panel.getSelectedRows().get(0);
	}

	/**
	 * Shows the value (a {@link CellValue}) in its panel, making the panel when there is none yet.
	 */
	public void render(Object shown) {
		CellValue value = showAll ? ColumnExpansion.expandAll((CellValue) shown) : (CellValue) shown;
		current = value;
		for (DocsTableView panel : panelHolder.getPanels()) {
			if (adapter.revealIfMatches(panel, value)) {
				adapter.showOnly(panel);
				return;
			}
		}
		DocsTableView panel = adapter.createPanel(value);
		if (!sortingEnabled) {
			panel.setSortable(false);
		}
		panelHolder.panels.add(panel);
		adapter.showOnly(panel);
	}

	/** Carries the selection of the value shown over to the value about to be shown. */
	public void prepare(CellValue value) {
		if (current != null && current != value) {
			value.setSelection(current.getSelection());
		}
	}

	/** Keeps the value as the one to show again when the level is rebuilt. */
	public void persist(CellValue value) {
		current = value;
	}

	/** Goes back to the top level of the result. */
	@Override
	public void reset() {
		if (document != null) {
			showLevel(CellValue.of(document));
		}
	}

	/** Drops all panels and shows the value anew. */
	private void showLevel(CellValue value) {
		busy = true;
		try {
			for (DocsTableView panel : panelHolder.getPanels()) {
				adapter.disposePanel(panel);
			}
		} finally {
			busy = false;
		}
		render(value);
		layout(true);
	}

	/** The panels take the editable state when made, so the level shown is made again. */
	public void setEditable(boolean editable) {
		adapter = new TabPanelAdapter(this, actions, dataContext, editable, multiline, true, false);
		if (current != null) {
			showLevel(current);
		}
	}

	public void setFocusListener(FocusListener listener) {
		this.focusListener = listener;
		for (DocsTableView panel : panelHolder.getPanels()) {
			panel.setFocusListener(listener);
		}
	}

	public void addTableListener(TableEventListener listener) {
		listeners.add(listener);
		for (DocsTableView panel : panelHolder.getPanels()) {
			panel.addTableListener(listener);
		}
	}

	/** Shows the result (or a single document) from its top level. */
	public void setDocument(DocNode document) {
		this.document = document;
		showLevel(CellValue.of(document));
		loaded = true;
	}

	public void setSelectedSection(DocNode section) {
		selectSection(section);
	}

	/** Shows the result again after one of its documents was replaced. */
	public void replaceRoot(RootNode node) {
		if (document != null) {
			showLevel(CellValue.of(document));
			selectSection(node);
		}
	}

	public void updateSection(DocNode section) {
		DocsTableView panel = getActivePanel();
		if (panel != null) {
			panel.refreshAll();
		}
	}

	/** A changed structure rebuilds the level shown; changed values only redraw it. */
	public void updateSectionWith(DocNode section, SectionUpdate update) {
		if (update == SectionUpdate.STRUCTURE && current != null) {
			showLevel(current.forNode(section));
		} else {
			updateSection(section);
		}
	}

	/**
	 * Shows the level again from the document as it is now: a cell of it stepped into is looked up
	 * anew by its path, as the document's fields may have been read again.
	 */
	public void updateDocument(RootNode document) {
		if (current != null) {
			CellValue parent = current.getParentValue().orElse(null);
			DocNode node = current.getDocument();
			DocNode now = parent == null || node == parent.getDocument() || document == null || node.getDocument() != document
					? null : document.resolve(node.getPathNodes(), 0);
			CellValue value = now == null ? current.withSpec(current.getSpec()) : parent.forNode(now);
			prepare(value);
			showLevel(value);
		}
	}

	/** The selected cell's node, as the panel's context has it; the row's node when no cell is selected. */
	public DocNode getSelectedSection() {
		DocsRow row = getActiveRow();
		DocNode cell = row == null ? null : getActivePanel().getCurrentNode();
		return cell != null ? cell : row == null ? null : row.getNode();
	}

	/** The section the table shows: the selected cell or row, or else the level shown. */
	public DocNode getActiveSection() {
		DocNode selected = getSelectedSection();
		return selected != null || current == null ? selected : current.getDocument();
	}

	public List getSelectedItems() {
		DocsTableView panel = getActivePanel();
		return panel == null ? new ArrayList() : new ArrayList(panel.getSelectedRows());
	}

	public List getSelectedNodes() {
		List nodes = new ArrayList();
		DocsTableView panel = getActivePanel();
		if (panel != null) {
			for (DocsRow row : panel.getSelectedRows()) {
				nodes.add(row.getNode());
			}
		}
		return nodes;
	}

	/** The documents of the selected rows, each once. */
	public List getSelectedElements() {
		List documents = new ArrayList();
		DocsTableView panel = getActivePanel();
		if (panel != null) {
			for (DocsRow row : panel.getSelectedRows()) {
				if (row.getRootNode() != null && !documents.contains(row.getRootNode())) {
					documents.add(row.getRootNode());
				}
			}
		}
		return documents;
	}

	/** The position of the selected row's document in the result, or -1. */
	public int getSelectedIndex() {
		DocsRow row = getActiveRow();
		if (row == null || !(document instanceof RichDocument)) {
			return -1;
		}
		return ((RichDocument) document).indexOf(row.getRootNode());
	}

	public FieldContext getSelectionState() {
		DocsTableView panel = getActivePanel();
		return panel == null ? new FieldContext(actions) : panel.getCurrentContext();
	}

	public void selectSection(DocNode section) {
		DocsTableView panel = getActivePanel();
		if (panel != null && section != null) {
			panel.selectNode(section);
		}
	}

	/** Selects the first row of the level shown whose values hold the text. */
	public void setSearchText(String text) {
		DocsTableView panel = getActivePanel();
		if (panel == null || current == null || text == null || text.isEmpty()) {
			return;
		}
		for (DocsRow row : current.getRows()) {
			if (String.valueOf(row.getNode().toMap()).contains(text)) {
				panel.revealNode(row.getNode());
				return;
			}
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	// ---------------------------------------------------------------- ToolPanel

	@Override
	public void setEnabledState(boolean enabled, boolean lock) {
		setEnabled(enabled);
	}

	/** Adds a column of the given name to the panel shown. */
	@Override
	public int addItem(String name, boolean enabled, boolean defaultShown) {
		DocsTableView panel = getActivePanel();
		if (panel == null) {
			return -1;
		}
		panel.addColumn(name, FieldType.STRING);
		return panel.getCellValue().getFields().size() - 1;
	}

	@Override
	public void refreshView() {
		DocsTableView panel = getActivePanel();
		if (panel != null) {
			panel.refreshTable();
		}
	}

	@Override
	public boolean isItemVisible(int index) {
		return current != null && index >= 0 && index < current.getFields().size()
				&& !tableState.isHidden(current.getFields().get(index));
	}

	@Override
	public boolean isDirty() {
		DocsTableView panel = getActivePanel();
		return panel != null && panel.getCellEditor() != null;
	}

	@Override
	public void save() {
		DocsTableView panel = getActivePanel();
		if (panel != null) {
			panel.refreshAll();
		}
	}

	@Override
	public void close() {
		dispose();
	}

	@Override
	public boolean isOpen() {
		return !isDisposed();
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setMenu(Menu menu) {
		super.setMenu(menu);
		for (DocsTableView panel : panelHolder.getPanels()) {
			panel.setMenu(menu);
		}
	}

	@Override
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public boolean isReadOnly() {
		return actions.isReadOnly();
	}
}
