/*
 * Builds the bookmark tab: a toolbar row on top and, below it, a split area with the bookmark tree
 * and a details pane. The tree panel reports back through two callbacks. `updateToolItems` enables
 * buttons from a `SelectionState`, and `showNodeInfo` fills the details pane while it is visible.
 * The shared state is `infoPaneVisible`: `toggleInfoPane` flips it, `saveState` stores it under
 * "showInfoPane", and the snapshot constructor restores it. The team-sharing feature controls the
 * shared-folder button, the info toggle and the folder bar, and `setTeamSharingActive` adds or
 * disposes them at runtime.
 */
package t3.eldanex.gui.bookmarks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.widgets.WidgetFactory2;
import app.utils.Refreshable;
import app.utils.Closeable2;
import app.utils.Feature;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.state.TabState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.AbstractTabContent;
import app.query.tree.QueryNode;
import app.query.tree.SavedQueryNode;
import app.query.tree.TreeNode;

public class BookmarkTab extends AbstractTabContent implements Stateful, Refreshable, Closeable2 {
	/**
	 * Static, so the image is fetched once from the registry and shared by every tab instance.
	 */
	private static final Image openIcon = ImageRegistry.getImage(IconName.Open);

	private final DetailsPanel infoPane;
	private final SplitPane splitter;

	private ToolItem newQueryItem;
	private ToolItem newSharedFolderItem;
	private ToolItem newFolderItem;
	/**
	 * Package-private, so other classes in this package can reach this item directly.
	 */
	ToolItem loadItem;
	private ToolItem quickEditItem;
	private ToolItem deleteItem;
	private ToolItem duplicateItem;
	private ToolItem infoItem;

	private ToolBar infoToolBar;
	ToolBar toolBar;
	/**
	 * Holds the separators inserted in front of the shared-folder item, so they can be disposed
	 * together with it when sharing is switched off.
	 */
	private List toolBarWidgets = new ArrayList<>();

	/*
	 * true when the info pane should be shown, only relevant when sharing feature
	 * is enabled
	 */
	protected boolean infoPaneVisible = false;

	BookmarkTreePanel bookmarkView;

	/**
	 * The constructor builds the widgets but does not call `initialize()`; this factory runs it
	 * after construction has finished.
	 */
	public static BookmarkTab create(Composite parent) {
		BookmarkTab tab = new BookmarkTab(parent);
		tab.initialize();
		return tab;
	}

	public BookmarkTab(Composite parent) {
		super(parent, SWT.NONE);
		setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		setLayout(GridLayoutBuilder.fillDefaults().create());

		// The toolbars are created before the splitter host, so the grid places them above it.
		createToolBars(this);

		SwtUtils.applyTheme(this);

		Composite splitterHost = new Composite(this, SWT.NONE);
		splitterHost.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		splitterHost.setLayout(GridLayoutBuilder.fillDefaults().margins(8, 8).spacing(0, 5).create());

		Composite treeHost = new Composite(splitterHost, SWT.NONE);
		treeHost.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		treeHost.setLayout(GridLayoutBuilder.swtDefaults().numColumns(3).margins(0, 0).spacing(-1, 0).create());

		splitter = new SplitPane(splitterHost, SWT.HORIZONTAL);
		splitter.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		splitter.setSashWidth(SwtUtils.scale(8));

		// Create tree explorer
		createBookmarkView(treeHost);

		// Create info pane
		infoPane = new DetailsPanel(splitter);
		// `infoPaneVisible` is still false here, so the pane always starts hidden; the snapshot
		// constructor may flip it afterwards.
		infoPane.setVisible(infoPaneVisible);

		// The weights need one entry per splitter child. With only the info pane in the splitter
		// it gets all the space; with two children the first gets 70 and the second 30.
		if (splitter.getChildren().length == 1) {
			splitter.setWeights(new int[] { 100 });
		} else {
			splitter.setWeights(new int[] { 70, 30 });
		}
	}

	/**
	 * Restores tab state from a saved snapshot.
	 *
	 * @param state   the saved state snapshot
	 * @param context the tab context
	 */
	BookmarkTab(AsyncChartLoader state, TabContext context) {
		// The parent composite is read from the context under "parent", and all widgets are built
		// before the saved state is applied.
		this((Composite) context.get("parent"));
		// If the key is missing, the default (hidden) stays. The pane is toggled only when team
		// sharing is enabled and the saved value differs, so it flips exactly once.
		if (state.get("showInfoPane") != null) {
			boolean booleanValue = (Boolean) state.get("showInfoPane");

			if (Feature.TEAM_SHARING.isEnabled()) {
				if (booleanValue != infoPaneVisible) {
					toggleInfoPane();
				}
			}
		}
	}

	/**
	 * Creates the tool bars.
	 */
	private void createToolBars(Composite parent) {
		Composite toolBarHost = new Composite(parent, SWT.NONE);
		toolBarHost.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		// Two columns: the main toolbar stretches in the first, and the info toolbar is
		// right-aligned in the second.
		toolBarHost.setLayout(GridLayoutBuilder.columnDefaults().numColumns(2).margins(8, 5).create());

		toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolBarHost);
		toolBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		// The shared-folder item is inserted at index 0, so it leads the toolbar here and also
		// when it is re-added later from `setTeamSharingActive`.
		addSharedFolderItem();

		newQueryItem = new ToolItem(toolBar, SWT.PUSH);
		newQueryItem.setImage(ImageRegistry.getImage(IconName.NewQueryIcon));
		newQueryItem.setText("New query");
		newQueryItem.addSelectionListener(new NewQueryButtonListener(this));
		ShortcutBinder.bindTooltip(newQueryItem, "Add a new query", CommandId.BOOKMARK_NEW_QUERY, "");

		newFolderItem = new ToolItem(toolBar, SWT.PUSH);
		newFolderItem.setImage(ImageRegistry.getImage(IconName.NewBookmarkFolder));
		newFolderItem.setText("New folder");
		newFolderItem.addSelectionListener(new NewFolderListener(this));
		ShortcutBinder.bindTooltip(newFolderItem, "Add a new folder", CommandId.BOOKMARK_NEW_FOLDER, "");

		// Separates the creation buttons from the buttons that act on the current selection.
		SwtUtils.addSeparator(toolBar);

		loadItem = new ToolItem(toolBar, SWT.PUSH);
		loadItem.setImage(openIcon);
		loadItem.setText("Load");
		loadItem.addSelectionListener(new LoadListener(this));
		ShortcutBinder.bindTooltip(loadItem, "Load the selected query", CommandId.BOOKMARK_OPEN_QUERY, "");

		quickEditItem = new ToolItem(toolBar, SWT.PUSH);
		quickEditItem.setImage(ImageRegistry.getImage(IconName.Edit));
		quickEditItem.setText("Quick edit");
		quickEditItem.addSelectionListener(new QuickEditListener(this));
		ShortcutBinder.bindTooltip(quickEditItem, "Quick edit the selected query", CommandId.BOOKMARK_EDIT_QUERY, "");

		duplicateItem = new ToolItem(toolBar, SWT.PUSH);
		duplicateItem.setImage(ImageRegistry.getImage(IconName.Duplicate));
		duplicateItem.setText("Duplicate");
		duplicateItem.addSelectionListener(new DuplicateListener(this));
		ShortcutBinder.bindTooltip(duplicateItem, "Duplicate all selected queries and folders", CommandId.BOOKMARK_DUPLICATE,
				"");

		deleteItem = new ToolItem(toolBar, SWT.PUSH);
		deleteItem.setImage(ImageRegistry.getImage(IconName.Delete));
		deleteItem.setText("Delete");
		deleteItem.addSelectionListener(new DeleteListener(this));
		ShortcutBinder.bindTooltip(deleteItem, "Delete selected folder and queries", CommandId.BOOKMARK_DELETE, "");

		infoToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolBarHost);
		infoToolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).indent(0, 5).create());
		infoToolBar.setLayout(GridLayoutBuilder.swtDefaults().create());
		addInfoItem();
	}

	public void saveChanges() {
		// Only refreshes the tree panel's filter bar, and does nothing if the panel is null or
		// disposed.
		if (!SwtUtils.isNullOrDisposed(bookmarkView))
			bookmarkView.refreshFilterBar();
	}

	private void addSharedFolderItem() {
		// This guard keeps the method idempotent: a live item is not added a second time when
		// sharing is re-enabled.
		if (!SwtUtils.isNullOrDisposed(newSharedFolderItem))
			return;

		if (Feature.TEAM_SHARING.isEnabled()) {

			// The separators go in at index 0 first. The item is then also inserted at index 0,
			// which puts it ahead of them.
			toolBarWidgets = SwtUtils.insertSeparators(toolBar, 0);

			newSharedFolderItem = new ToolItem(toolBar, SWT.PUSH, 0);
			newSharedFolderItem.setImage(ImageRegistry.getImage(IconName.TeamSharingAddFolder));
			newSharedFolderItem.setText("New shared folder");
			newSharedFolderItem.addSelectionListener(new SharedFolderListener(this));
		}
	}

	private void addInfoItem() {
		if (Feature.TEAM_SHARING.isEnabled()) {
			infoItem = new ToolItem(infoToolBar, SWT.PUSH);
			infoItem.setImage(ImageRegistry.getImage(IconName.Info));
			// The label follows the current visibility, so a re-created button shows the right
			// action.
			infoItem.setText(infoPaneVisible ? "Hide info pane" : "Show info pane");
			infoItem.addSelectionListener(new InfoPaneToggleListener(this));
		}
	}

	private void updateInfoPane(boolean enable) {
		// Disabling disposes the toggle button and hides the pane but leaves `infoPaneVisible`
		// untouched, so re-enabling brings back the earlier visibility. Enabling returns early
		// when both the button and the pane are alive.
		if (!enable) {
			infoItem.dispose();
			infoPane.setVisible(false);
		} else {
			if (!SwtUtils.isNullOrDisposed(infoItem) && !SwtUtils.isNullOrDisposed(infoPane))
				return;

			addInfoItem();
			infoPane.setVisible(infoPaneVisible);
		}
	}

	public void setTeamSharingActive(boolean isActive) {

		// Update toolbar
		if (!isActive) {
			if (!SwtUtils.isNullOrDisposed(newSharedFolderItem)) {
				newSharedFolderItem.dispose();
			}

			// The widgets are disposed but the list is kept; `addSharedFolderItem` replaces it the
			// next time sharing is enabled.
			toolBarWidgets.forEach((Consumer<Widget>) widget -> {
				if (!SwtUtils.isNullOrDisposed(widget)) {
					widget.dispose();
				}
			});

		} else {
			addSharedFolderItem();
		}

		// Update info pane
		updateInfoPane(isActive);

		bookmarkView.toggleFolderBar(isActive);

		splitter.layout(true);
	}

	/**
	 * Enables/disables tool items based on the specified selection state.
	 */
	private void updateToolItems(SelectionState state) {
		SwtUtils.setEnabled(newSharedFolderItem, Feature.TEAM_SHARING.isEnabled());

		// Editable means exactly one node is selected and it is not the root.
		boolean editable = state.singleSelection && !state.rootSelected;

		SwtUtils.setEnabled(newQueryItem, state.singleSelection && state.writable);
		SwtUtils.setEnabled(newFolderItem, state.singleSelection && state.writable);
		// Load needs a single selected node that is neither the root nor a folder.
		SwtUtils.setEnabled(loadItem, state.singleSelection && !state.rootSelected && !state.folderSelected);

		// A selected non-folder node can be quick-edited even when `writable` is false; a folder
		// only when `writable` is true.
		SwtUtils.setEnabled(quickEditItem, editable && (!state.folderSelected || state.writable));

		// Duplicate and delete accept multiple selections, but never one that includes the root.
		SwtUtils.setEnabled(duplicateItem, state.hasSelection && !state.rootSelected && state.writable);
		SwtUtils.setEnabled(deleteItem, state.hasSelection && !state.rootSelected && state.writable);
	}

	/*
	 * ---------------------- Bookmark View -----------------------
	 */
	private void createBookmarkView(Composite parent) {
		// The tree panel calls `showNodeInfo` with the current node and `updateToolItems` with
		// each new selection state.
		bookmarkView = new BookmarkTreePanel(this, splitter, parent, this::showNodeInfo, this::updateToolItems, null,
				v -> {
				});
	}

	public void toggleInfoPane() {
		if (infoPane == null)
			return;

		// Redraw is suspended while the pane changes. The `finally` block turns it back on and
		// calls `onStateChanged` even if a step throws, so the splitter is never left frozen.
		splitter.setRedraw(false);
		try {
			infoPaneVisible = !infoPaneVisible;

			// When the pane is being shown with sharing enabled, the toggle button and pane are
			// re-created first if they were disposed.
			if (infoPaneVisible && Feature.TEAM_SHARING.isEnabled()) {
				updateInfoPane(Feature.TEAM_SHARING.isEnabled());
			}

			if (!SwtUtils.isNullOrDisposed(infoItem)) {
				infoItem.setText(infoPaneVisible ? "Hide info pane" : "Show info pane");
			}

			// The button text changes length, so the toolbar host is laid out again.
			infoToolBar.getParent().layout(true, true);
			infoPane.setVisible(infoPaneVisible);
			if (infoPaneVisible && bookmarkView != null) {
				Object selection = null;
				// While the pane was hidden, `showNodeInfo` returned early, so the current item is
				// shown now to bring the pane up to date.
				showNodeInfo(bookmarkView.getCurrentItem());
			}

			splitter.layout(true, true);
		} finally {
			splitter.setRedraw(true);

			onStateChanged();
		}
	}

	private void showNodeInfo(TreeNode node) {
		if (!infoPaneVisible || infoPane == null)
			return;

		// Query nodes are shown right away; every other node is handled later through the
		// display's `asyncExec`.
		if (node instanceof QueryNode) {
			showQueryInfo((QueryNode) node);
		} else {
			showNodeInfoAsync(node);
		}
	}

	private void showNodeInfoAsync(TreeNode node) {
		// Runs later on the UI thread, which is why the redraw guard sits inside the runnable.
		SwtUtils.asyncExec(SwtUtils.getDisplay(), () -> {
			splitter.setRedraw(false);

			try {
				// A `SavedQueryNode` gets its resource info and section shown; any other node gets
				// a plain message instead.
				if (node instanceof SavedQueryNode) {
					SavedQueryNode f = (SavedQueryNode) node;

					infoPane.showResourceInfo(f);
					infoPane.showSection(f);
				} else {
					String message = "";

					infoPane.showMessage(message);
				}

				splitter.layout(true, true);
			} finally {
				splitter.setRedraw(true);
			}
		});
	}

	private void showQueryInfo(QueryNode b) {

		splitter.setRedraw(false);

		try {
			infoPane.updateFolder(b);
			infoPane.showSection(b);

			splitter.layout(true);
		} finally {
			splitter.setRedraw(true);
		}
	}

	public boolean isInfoPaneVisible() {
		return infoPaneVisible;
	}

	public void selectBookmark(QueryNode b) {
		if (bookmarkView == null) {
			return;
		}
		bookmarkView.showItem(b);
	}

	public static String getSubordinateStateKey() {
		return "bookmarkTab";
	}

	@Override
	public void refresh() {

	}

	/**
	 * The snapshot holds only the visibility flag, under the same key the snapshot constructor
	 * reads.
	 */
	public AsyncChartLoader saveState() {
		AsyncChartLoader state = new AsyncChartLoader();
		state.put("showInfoPane", infoPaneVisible);
		return state;
	}

	@Override
	public boolean isDuplicable() {
		return false;
	}

	@Override
	public TabState getState() {
		// Returns the same one-key snapshot as `saveState`.
		return saveState();
	}

	private static final String TAB_TITLE = "BookmarkTab";

}
