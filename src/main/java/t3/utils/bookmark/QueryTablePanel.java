/*
 * Shows history or bookmark entries in a two-column table, with a title and a last-used time,
 * backed by a JFace TableViewer and paired with a find bar. The constructor builds the find bar,
 * the table, its keyboard shortcuts and the listeners. Selection events reach the
 * QueryTableListener through handleSelection, right clicks build a context menu for the selected
 * entries, and shortcuts call straight into the SubTabContent. The label providers read entries
 * back through firstLine and formatTimestamp. As a ToolPanel it filters the sub tab through
 * addItem, and most other panel hooks are no-ops or report find bar state.
 */
package t3.utils.bookmark;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.utils.gui.FindReplaceBar;
import app.utils.gui.ToolPanel;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class QueryTablePanel implements ToolPanel { 
	private Table table;
	private TableViewer viewer; 
	/**
	 * Static, so it is shared by every panel; opening a context menu in one table disposes the
	 * menu last built by any other panel.
	 */
	private static Menu contextMenu;
	/**
	 * Uses the default locale and system time zone: day, abbreviated month and four-digit year,
	 * then 24-hour time with seconds.
	 */
	private static final DateTimeFormatter timestampFormat = DateTimeFormatter
			.ofPattern("dd MMM yyyy, HH:mm:ss", Locale.getDefault()).withZone(ZoneId.systemDefault());
	private final TabType tabType;
	final SubTabContent subTab;
	private final ShortcutTable shortcutTable;
	final QueryTableListener bookmarkListener;
	private final FindReplaceBar findBar;

	public QueryTablePanel(
			Composite parent,
			TabType tabType,
			SubTabContent f, 
			List columnNames, 
			QueryTableListener listener,
			Composite findBarParent
	) {
		if (parent == null)
			throw new NullPointerException("Parent cannot be null");
		this.tabType = Objects.requireNonNull(tabType, "Parent tab cannot be null");
		this.subTab = Objects.requireNonNull(f, "subTab cannot be null");
		// Exactly two names are required: the first titles the entry column and the second the
		// date column.
		if (columnNames == null || columnNames.size() != 2)
			throw new IllegalArgumentException("Column Names are not defined properly");
		
		// The find bar gets this panel as its ToolPanel and is placed in findBarParent, not in the
		// table composite.
		findBar = new FindReplaceBar(findBarParent, 0, this, false, false, false, true);
		Composite tableComposite = new Composite(parent, SWT.NONE);
		tableComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		if ( (f instanceof BookmarkTab) == true) {
			tableComposite.setLayout(
					GridLayoutBuilder.create().numColumns(2).build());
		}
		// The shortcuts must exist before createTable, because createTable attaches them to the
		// new table.
		shortcutTable = buildShortcuts();
		this.bookmarkListener = listener;
		createTable(tableComposite, columnNames);

		// Registered after createTable because the viewer only exists from then on; each
		// post-selection change calls onEmptySelection on the listener.
		viewer.addPostSelectionChangedListener(evt -> bookmarkListener.onEmptySelection());

		findBar.setBarVisible(true, false);
	}

	private void createTable(Composite parent, List columnNames) {
		table = (Table) WidgetFactory2.TABLE.create(parent);
		table.addSelectionListener(new SelectionHandlerAdapter(this));
		// Only a right click (button 3) opens the context menu, and the menu is rebuilt on each
		// press.
		table.addListener(SWT.MouseDown, event -> {
			if (event.button == 3)
				showContextMenu();
		});
		ShortcutListeners.attach(table, shortcutTable);
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setText((String) columnNames.get(0));
		TableColumn dateColumn = new TableColumn(table, SWT.NONE);
		dateColumn.setText((String) columnNames.get(1));
		viewer = new TableViewer(table);
		viewer.setContentProvider(new ArrayContentProvider());
		TableViewerColumn queryViewer = new TableViewerColumn(viewer, nameColumn);
		queryViewer.setLabelProvider(new TitleLabelProvider(this));
		TableViewerColumn timeViewer = new TableViewerColumn(viewer, dateColumn);
		timeViewer.setLabelProvider(new DateLabelProvider(this));
		TableColumnLayout layout = new TableColumnLayout();
		// Weights 30 and 20 split the width 3:2, so a 500-pixel table gives about 300 pixels to
		// titles and 200 to dates.
		layout.setColumnData(nameColumn, new ColumnWeightData(30));
		layout.setColumnData(dateColumn, new ColumnWeightData(20));
		parent.setLayout(layout);
	}

	/**
	 * Focuses the table and makes sure something is active. An empty table reports an empty
	 * selection, and an existing selection is left alone. Otherwise the first row is selected and
	 * activated.
	 */
	public void focusFirstEntry() {
		if (table == null) 
			return;
		table.setFocus();
		if (table.getItems().length < 1) {
			bookmarkListener.onEmptySelection();
			return;
		}
		boolean selected = !getSelectedEntries().isEmpty();
		if (selected) 
			return;
		
		// Table.select sends no selection event, so the listener is notified of the activation
		// directly below.
		table.select(0);
		AbstractHistoryItem entry = (AbstractHistoryItem) getSelectedEntries().get(0);
		bookmarkListener.onEntryActivated(entry);
	}

	public boolean isEmpty() {
		if (table == null) 
			return true;
		return (table.getItems().length == 0);
	}

	/**
	 * Keeps the text up to the first line break of any kind, so a two-line query yields only its
	 * first line; text with no break is returned whole.
	 */
	final String firstLine(String message) {
		return message.split("\\R", 2)[0];
	}

	/**
	 * A null time gives empty text instead of being passed to the formatter.
	 */
	final String formatTimestamp(Instant lastUsed) {
		if (lastUsed == null)
			return "";
		return timestampFormat.format(lastUsed);
	}

	/**
	 * Returns a new list in selection order and skips rows whose data is not a history item; when
	 * there is no table it returns an empty list.
	 */
	List getSelectedEntries() {
		if (table == null) 
			return Collections.emptyList();
		TableItem[] selection = table.getSelection();
		List entries = new ArrayList();
		for (TableItem item : selection) {
			if (item.getData() instanceof AbstractHistoryItem)
				entries.add((AbstractHistoryItem) item.getData());
		}
		return entries;
	}

	/** set the entries at the query table panel */
	void setEntries(List entries) {
		// A disposed table, a missing viewer or a null list leaves the current rows in place.
		if (SwtUtils.isDisposed(table)
				|| viewer == null) 
			return;
		if (entries == null) 
			return;
		viewer.setInput(entries);
		table.redraw();
	}

	// A selection with only the first mouse button in the state mask activates the
	// clicked entry; any other selection only reports the current selection.
	final void handleSelection(SelectionEvent event, QueryTableListener listener) {
		if (listener == null || event == null)
			return;
		// The state mask must equal BUTTON1 exactly. A plain left click activates, while a
		// selection with stateMask 0, or a Shift-click (BUTTON1 | SHIFT), only reports the
		// selection.
		if (isModifierSelection(event)) {
			if ((event.item == null) || !(event.item.getData() instanceof AbstractHistoryItem))
				return;
			listener.onEntryActivated((AbstractHistoryItem) event.item.getData());
		} else {
			// Reports the first selected entry, or null when none is selected, together with
			// whether the table has any rows.
			AbstractHistoryItem entry = null;
			List entries = getSelectedEntries();
			if (!entries.isEmpty())
				entry = (AbstractHistoryItem) entries.get(0);
			listener.onEntrySelected(entry, !isEmpty());
		}
	}

	public FindReplaceBar getFindBar() {
		return findBar;
	}

	private boolean isModifierSelection(SelectionEvent event) {
		return event.stateMask == SWT.BUTTON1;
	}

	final void notifySubTab() {
		subTab.onSelectionChanged();
	}

	private void showContextMenu() {
		focusTable();
		// Any menu built earlier, by this panel or another, is disposed first; when nothing is
		// selected, no new menu replaces it.
		if (!SwtUtils.isDisposed(contextMenu)) {
			contextMenu.dispose();
		}
		List entries = getSelectedEntries();
		if ( entries.isEmpty() )
			return;  // Do not create the Context menu if the main selection is empty
		contextMenu = new BookmarkContextMenu(tabType, subTab, table).createContextMenu(entries);
	}

	private void focusTable() {
		if ( this.table == null )
			return;
		this.table.setFocus();
	}
	
	/**
	 * Binds remove, clear-all and find to the sub tab's handlers, and adds the edit shortcut only
	 * when the sub tab is a BookmarkTab. The local name shadows the table field.
	 */
	private ShortcutTable buildShortcuts() {
		ShortcutTable table = new ShortcutTable();
		table.createForBinding(CommandId.GENERAL_REMOVE_ITEM)
			.bindRunnable(subTab::removeItem);
				
		table.createForBinding(CommandId.HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES)
			.bindRunnable(subTab::clearAll);
		
		table.createForBinding(CommandId.FIND_REPLACE_OPEN_FIND)
			.bindRunnable(subTab::onFind);
		if ( subTab instanceof BookmarkTab ) {
			BookmarkTab bookmark = (BookmarkTab) subTab;
			table.createForBinding(CommandId.HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK)
				.bindRunnable(bookmark::openEditDialog);
		}

		return table;
	}

	public void refresh() {
		viewer.refresh();
	}

	@Override
	public void setEnabledState(boolean enabled, boolean localizedDisplay) {
		// Shows or hides the find bar as the flag says, then always focuses and selects its find
		// text.
		findBar.setBarVisible(enabled, localizedDisplay);
		findBar.focusAndSelectFindText();
	}

	/** 
	 * Filters the sub tab by the given text.
	 * 
	 * @param itemName text to search for
	 * @param matchcase whether the search is case sensitive
	 * @param canRecurse not used
	 * @return the number of matching entries
	 */
	@Override
	public int addItem(String itemName, boolean matchcase, boolean canRecurse) {
		// Without case matching the text is lowered first, so 'Select' is searched as 'select'.
		String searchText = matchcase ? itemName : itemName.toLowerCase();
		// A sub tab with no search index gives zero matches and no filtering.
		if (subTab.getSearchIndex() == null) 
			return 0;
		// The count comes from the index search, while the visible rows are filtered separately by
		// applyFilter with regular expressions off.
		List matches = subTab.getSearchIndex().search(searchText);
		subTab.applyFilter(searchText,false);
		return matches.size();
	}
	
	@Override
	public void refreshView() {
		// Reruns the search only when the find bar holds text, so an empty bar leaves the view as
		// it is.
		if (this.findBar.hasSearchText() ) {
			this.findBar.searchWithCurrentText();
		}
	}

	@Override
	public boolean isItemVisible(int alpha) {
		return true;
	}

	@Override
	public void reset() {
		// Clears the viewer selection; the rows stay.
		this.viewer.setSelection(StructuredSelection.EMPTY);
	}
	
	@Override
	public boolean isDirty() {
		return false;
	}
	
	@Override
	public void save() {
		//Do nothing
	}
	
	@Override
	public void close() {
		//Do nothing		
	}
	
	@Override
	public boolean isOpen() {
		return this.findBar.hasSearchText();
	}
	
	@Override
	public String getTitle() {
		return "";
	}

	
	@Override
	public void setMenu(Menu menu) {
		
	}

	@Override
	public void setBusy(boolean isBusy) {
		// Refreshes the rows in both cases; leaving the busy state also clears the sub tab filter
		// with an empty string.
		this.viewer.refresh();
		if ( ! isBusy ) {
			this.subTab.applyFilter("", false);
		}
	}

	@Override
	public boolean isBusy() {
		return this.findBar.isUsable();
	}

	
	@Override
	public boolean isReadOnly() {
		return this.table.isDisposed();
	}
}
