/*
 * Builds and runs the history sub-tab: a toolbar, a search row, and a split pane that holds the
 * list of past items above a preview of the chosen one. createContent must run first, because it
 * creates every widget the other methods use. It then loads the list through applyFilter, which
 * searches the RecentItemStore and pushes the results into the table on the display thread. The
 * table calls back into this panel on selection, activation and empty selection, which updates the
 * preview and the toolbar states. Applying or opening an item passes it to a caller-supplied
 * callback and then closes the owning window; deleting and clearing change the store and reload
 * the list with an empty filter.
 */
package t3.utils.bookmark;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.ItemNames;
import t3.utils.gui.theming.Theme;
import t3.eldanex.gui.bookmarks.PreviewPanel;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.RecentItemStore;
import t3.utils.analytics.Analytics;
import app.utils.gui.FindReplaceBar;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Class that represents the history related components and actions
 *
 */
public class HistoryPanel implements SubTabContent, QueryTableListener {

	/**
	 * Owning window; its closeDialog is called after an item is applied or opened.
	 */
	private final HistoryBookmarkManagerWindow store;
	private Composite container;
	private QueryToolBar historyButtons;
	private QueryTablePanel itemList;
	private final ItemNames query;
	private final TabType tabType;
	/**
	 * Caller callbacks, wrapped in the constructor; this class always passes false as the Boolean.
	 */
	private final BiConsumer<AbstractHistoryItem, Boolean> applyAction;
	private final BiConsumer<AbstractHistoryItem, Boolean> openAction;
	private final BiConsumer<QueryActionPoint, AbstractHistoryItem> itemAction;
	private final BookmarkTab callbacks;
	/**
	 * Grid parent of the sash and of previewHeader, which lies outside the sash and is visible
	 * only after expandPreview.
	 */
	private Composite splitContainer;
	private Composite previewHeader;
	/**
	 * Set by decorate during createPreviewPane; it must exist before applyFilter's queued task or
	 * any entry callback runs.
	 */
	private PreviewPanel itemView;
	private SplitPane sash;
	private Composite listContainer;
	private final RecentItemStore historyManager;
	/**
	 * Used for the first load and written back into the find bar by onFind.
	 */
	private final Optional<String> initialFilter;

	/**
	 * Base constructor, accepting a reference to the containing window and the callbacks which accept an item from the history store
	 *
	 * @param store
	 *            the parent window
	 * @param tabType the type of tab
	 * @param historyManager the history backing store.
	 * @param callback  the action to apply
	 * @param initialCallback the action to open an item
	 * @param action action that should be invoked in this context
	 * @param callbacks the bookmark tab in use
	 * @param initialFilter the initial search filter
	 */
	public HistoryPanel(HistoryBookmarkManagerWindow store, TabType tabType, RecentItemStore historyManager, BiConsumer<AbstractHistoryItem, Boolean> callback, BiConsumer<AbstractHistoryItem, Boolean> initialCallback, BiConsumer<QueryActionPoint, AbstractHistoryItem> action, BookmarkTab callbacks, Optional<String> initialFilter) {
		this.store = store;
		this.tabType = tabType;
		this.historyManager = historyManager;
		// Each callback runs through SwtUtils.runSafely instead of being called directly.
		this.applyAction = (item, flag) -> SwtUtils.runSafely(() -> callback.accept(item, flag));
		this.openAction = (item, flag) -> SwtUtils.runSafely(() -> initialCallback.accept(item, flag));
		this.itemAction = (a, b) -> SwtUtils.runSafely(() -> action.accept(a, b));
		this.callbacks = callbacks;
		this.initialFilter = initialFilter;
		this.query = TabType.getQueryType(tabType);
	}


	/**
	 * gets the kind of item (query or script) this tab is working with
	 * @return the item kind of this tab
	 */
	@Override
	public ItemNames getItemType() {
		return query;
	}

	@Override
	public Composite createContent(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().build());

		Composite toolContainer = new Composite(container, SWT.NONE);
		toolContainer.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		toolContainer.setLayout(GridLayoutBuilder.create().margins(8, 5).build());

		initControls(toolContainer);

		SwtUtils.addHorizontalSeparator(container);

		Composite searchContainer = new Composite(container, SWT.NONE);
		searchContainer.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		searchContainer.setLayout(GridLayoutBuilder.create().margins(8, 8).spacing(-1, 0).build());

		// Takes the remaining vertical space; its grid children are the sash and then the header
		// strip added by createHeader.
		splitContainer = new Composite(container, SWT.NONE);
		splitContainer.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
		splitContainer.setLayout(GridLayoutBuilder.create().extendedMargins(8, 8, 0, 8).spacing(0, 8).build());

		sash = new SplitPane(splitContainer, SWT.VERTICAL);
		sash.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
		sash.setSashWidth(SwtUtils.scale(8));

		listContainer = new Composite(sash, SWT.NONE);
		listContainer.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
		listContainer.setLayout(GridLayoutBuilder.createTight().build());

		itemList = new QueryTablePanel(listContainer, tabType, this, Arrays.asList(getTitle(), "Execution date and time"), this, searchContainer);

		// createHeader must come before collapsePreview, which reads previewHeader's layout data.
		createHeader(splitContainer);
		createPreviewPane(sash);

		collapsePreview();

		// With only the list in the sash, it gets the whole share; with the list and the preview,
		// 60 and 40 give the list three fifths of the space.
		if (sash.getChildren() != null && sash.getChildren().length == 1) {
			sash.setWeights(new int[]{100});
		} else {
			sash.setWeights(new int[]{60, 40});
		}

		// An absent filter becomes the empty string, and false means no entry is focused.
		applyFilter(initialFilter.orElse(""), false);

		return container;

	}



	@Override
	public void applyFilter(String filter, boolean focus) {
		// The search runs on the caller's thread; only the table update, which captures results,
		// is queued to the display thread.
		List results = historyManager.search(filter);
		SwtUtils.asyncExec(SwtUtils.getDisplay(), () -> {
			itemList.setEntries(results);
			if (focus) {
				onOpen();
			}
			// we need to refresh the buttons and preview states
			refreshAll();
			loadSelection(itemView, itemList);
		});
	}

	@Override
	public void onFind() {
		// Does nothing before the table exists or once its find bar is disposed; otherwise it
		// resets the find text to the initial filter, not the current one.
		if (itemList != null) {
			FindReplaceBar findBar = itemList.getFindBar();
			if (!SwtUtils.isDisposed(findBar)) {
				findBar.setFindText(initialFilter.orElse(""));
				findBar.focusAndSelectFindText();
			}
		}
	}

	/**
	 * Builds the strip that sits after the sash in the split container's grid, with double-click
	 * listeners on the strip and its label and a collapse-up button.
	 */
	protected void createHeader(Composite previewContainer) {
		previewHeader = new Composite(previewContainer, SWT.BORDER);
		previewHeader.setLayout(GridLayoutBuilder.createPlain().columns(2).build());
		previewHeader.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
		previewHeader.addMouseListener(new BookmarkDoubleClickListener(this));

		Label text = new Label(previewHeader, SWT.NONE);
		text.setText(String.format("%s preview", query.getSingularName()));
		text.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());
		text.addMouseListener(new MouseDoubleClickAdapter(this));

		ToolBar collapseContainer = (ToolBar) WidgetFactory2.TOOLBAR.create(previewHeader);
		ToolItem closeButton = new ToolItem(collapseContainer, SWT.PUSH);
		closeButton.setImage(ImageRegistry.getImage(IconName.CollapseUp));
		closeButton.addSelectionListener(new ActivateSelectionAdapter(this));

	}

	/**
	 * Clears any maximized control and takes the header strip out of layout; exclude together with
	 * a zero height hint gives it no space, and layout(true, true) recomputes the nested sizes.
	 */
	protected void collapsePreview() {
		sash.setMaximizedControl(null);
		GridData layoutData = (GridData) previewHeader.getLayoutData();
		layoutData.heightHint = 0;
		layoutData.exclude = true;
		previewHeader.setVisible(false);
		splitContainer.layout(true, true);
	}

	/**
	 * Builds the second sash child: a header row with the label, a themed painted border and an
	 * expand-down button, followed by the PreviewPanel that decorate adds to the same pane.
	 */
	protected void createPreviewPane(Composite previewContainer) {
		Composite headerContainer = new Composite(previewContainer, SWT.BORDER);
		headerContainer.setLayout(GridLayoutBuilder.createPlain().margins(0,0).spacing(0,0).build());
		headerContainer.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());

		Composite leftHeaderContainer = new Composite(headerContainer, SWT.NONE);
		leftHeaderContainer.setLayout(GridLayoutBuilder.createPlain().columns(2).build());
		leftHeaderContainer.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
		leftHeaderContainer.addMouseListener(new HistoryDoubleClickAdapter(this));
		leftHeaderContainer.addPaintListener(e -> SwtUtils.drawBorder(e.gc, leftHeaderContainer, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(15)), false, true, false, false));

		Label text = new Label(leftHeaderContainer, SWT.NONE);
		text.setText(String.format("%s preview", query.getSingularName()));
		text.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());
		text.addMouseListener(new ExpandOnDoubleClick(this));

		ToolBar collapseContainer = (ToolBar) WidgetFactory2.TOOLBAR.create(leftHeaderContainer);
		ToolItem openButton = new ToolItem(collapseContainer, SWT.PUSH);
		openButton.setImage(ImageRegistry.getImage(IconName.ExpandDown));
		openButton.addSelectionListener(new OpenSelectionAdapter(this));

		decorate(headerContainer);
	}

	/**
	 * Reverse of collapsePreview: maximizes the list container and puts the header strip back at
	 * its default height.
	 */
	protected void expandPreview() {
		sash.setMaximizedControl(listContainer);
		GridData layoutData = (GridData) previewHeader.getLayoutData();
		layoutData.heightHint = SWT.DEFAULT;
		layoutData.exclude = false;
		previewHeader.setVisible(true);
		splitContainer.layout(true, true);
	}

	/**
	 * Sets the first column title by tab type; any other tab type logs a warning and gives
	 * Undefined.
	 */
	private String getTitle() {
		String title;
		if(TabType.COLLECTION_TAB.equals(tabType)) {
			title = "Query";
		} else if(TabType.SQL_TAB.equals(tabType)) {
			title = "SQL query";
		} else if(TabType.INTELLI_SHELL.equals(tabType)) {
			title = "Shell script";
		} else if(TabType.AGGREGATION_EDITOR.equals(tabType)) {
			title = "Aggregation pipeline";
		} else {
			Logger.warn("Undefined column title");
			title = "Undefined";
		}
		return title;
	}

	@Override
	public void initControls( Composite bookmarkButtonsContainer) {
		// The callbacks ignore their argument. The first sends the save action point for the
		// selected item, the second deletes the selected items, the third clears the whole history
		// and the fourth does nothing.
		historyButtons = new QueryToolBar(bookmarkButtonsContainer, TabKind.HISTORY, tabType,  (c) -> onSaveHistory(), (c) -> onApplyHistory(), (c) -> onDeleteHistory(), (c) -> {});
	}

	private void onSaveHistory() {
		notifyAction(QueryActionPoint.QUERY_HISTORY_SAVE_BUTTON);
	}

	private void onApplyHistory() {
		removeItem();
	}

	private void onDeleteHistory() {
		clearAll();
	}


	@Override
	public t3.eldanex.gui.history.RecentItemStore getSearchIndex() {
		return historyManager;
	}


	@Override
	public void decorate(Composite headerContainer) {
		this.itemView = new PreviewPanel(headerContainer, tabType);
	}

	@Override
	public void setSelectionEnabled(boolean enabled) {

	}

	@Override
	public void onOpen() {
		if(itemList == null) {
			return;
		}
		itemList.focusFirstEntry();
	}

	/**
	 * @return list of selected History items
	 */
	public List getSelectedItems() {
		return itemList.getSelectedEntries();
	}

	/**
	 * @return true if the list does not have items
	 */
	public boolean isEmpty() {
		return itemList.isEmpty();
	}

	/**
	 * Applies the single selected item: it logs the analytics event, passes the item with false to
	 * the apply callback, and closes the window. A true result from checkSingleSelection stops it
	 * before any of this.
	 */
	@Override
	public void onSelectionChanged() {
		if (applyAction == null) {
			Logger.debug("Consumer is null to apply method");
			return;
		}
		List selected = getSelectedItems();
		if(checkSingleSelection(container, selected)) {
			return;
		}
		AbstractHistoryItem item =  (AbstractHistoryItem) selected.get(0);
		Analytics.INSTANCE.logHistoryItemApplied(tabType);
		applyAction.accept(item, false);
		store.closeDialog();
	}


	/**
	 * Follows the same steps as onSelectionChanged, but uses the open callback and logs no
	 * analytics event.
	 */
	@Override
	public void onEdit() {
		if(openAction == null) {
			Logger.debug("Consumer is null to apply method");
			return;
		}
		List selected = getSelectedItems();
		if( checkSingleSelection(container, selected) ) {
			return;
		}
		AbstractHistoryItem item =  (AbstractHistoryItem) selected.get(0);
		openAction.accept(item, false);
		store.closeDialog();
	}

	/**
	 * Confirms with the number of selected items, for example 3 for three rows, and then removes
	 * them while a busy indicator shows. The list is reloaded with an empty filter, which drops
	 * the search text, only when removeAll returns true.
	 */
	@Override
	public void removeItem() {
		List elements =  getSelectedItems();
		if(elements == null || elements.isEmpty()) {
			Logger.debug("No item selected");
			return;
		}
		if(!confirmDelete(container, elements.size())) {
			return;
		}
		SwtUtils.showBusyWhile(SwtUtils.getDisplay(), () -> {
			boolean result = historyManager.removeAll(elements);
			if(result) {
				SwtUtils.runOnUiThread(container, () -> applyFilter("", false));
			}
		});
	}


	/**
	 * After confirmation, empties the store and always reloads the list with an empty filter.
	 */
	@Override
	public void clearAll() {
		if (!confirmClear(container, "the history")) {
			return;
		}
		SwtUtils.showBusyWhile(SwtUtils.getDisplay(), () -> {
			historyManager.clear();
			SwtUtils.runOnUiThread(container, () -> applyFilter("", false));
		});
	}

	/**
	 * Notifies Action that an event on history item occurred
	 * @param point the type of Action that should be conducted by the history panel
	 */
	void notifyAction(QueryActionPoint point) {
		if (itemAction == null) {
			return;
		}
		List selected = getSelectedItems();
		if (selected == null || selected.isEmpty()) {
			Logger.debug("No item selected");
			return;
		}
		// Exactly one item must be selected; none or several only log and return.
		if (selected.size() > 1 ) {
			Logger.debug("Multiple items selected");
			return;
		}
		((AbstractHistoryItem) selected.get(0)).setId(UUID.randomUUID());
		// The item was given a fresh random id just above, changed in place before it is passed
		// on.
		itemAction.accept(point, (AbstractHistoryItem) selected.get(0));
	}

	/**
	 * Sets the toolbar states: for example, two selected items disable the single-item button but
	 * enable delete, and clear stays enabled while the list has entries.
	 */
	@Override
	public void refreshContent() {
		int selected = getSelectedItems().size();
		historyButtons.setHistoryEnabled(selected == 1);
		historyButtons.setDeleteEnabled(selected > 0);
		historyButtons.setClearEnabled(!isEmpty());
	}

	@Override
	public void onEntryActivated(AbstractHistoryItem selectedDocument ) {
		itemView.showItem(selectedDocument );
	}

	@Override
	public void onEntrySelected(AbstractHistoryItem selectedDocument , boolean collectionSelected) {
		itemView.showItem(selectedDocument );
	}

	/**
	 * Updates only the toolbar; the preview keeps the last item it showed.
	 */
	@Override
	public void onEmptySelection() {
		refreshContent();
	}
}
