/*
 * Shows connection resources in a sortable multi-column tree on top of the shared query tree
 * panel. The constructor builds the columns and comparator, restores the saved sort column and
 * direction from app preferences, and then applies the content provider. Callers then plug in
 * behaviour through setters: letter-key shortcuts and mouse double-clicks run the double-click
 * action, the remove binding runs the remove action, and every tree selection event calls the
 * selection handler. Compact mode drops the date and owner columns. The layout flag adds a
 * shortcut column that can later be removed and re-added. Subclasses supply resolveEntry to turn
 * query nodes into connection entries.
 */
package app.utils.connman;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import app.sharing.ConnectionType;
import app.query.tree.QueryNode;
import app.query.tree.QueryTreePanel;
import app.query.tree.ResourceNode;
import app.query.tree.ResourceSection;
import app.query.tree.TreeNode;
import app.utils.Feature;
import app.utils.Platform;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutTable;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TreeStyles;

public abstract class ConnectionTreePanel extends QueryTreePanel {
	
	/**
	 * When true, the constructor also creates the shortcut column.
	 */
	private final boolean layoutEnabled;
	/**
	 * Compact mode widens the first three columns and omits the last-connected, last-modified and
	 * modified-by columns.
	 */
	private final boolean compact;
	/**
	 * Comparator for the viewer; its column and direction are restored by loadSortState and
	 * written back by saveSortState.
	 */
	protected ColumnSorter sorter;
	/**
	 * Optional; while null, every row keeps its inherited colour.
	 */
	private ColorProvider foregroundProvider;
	TreeTooltipProvider filter;
	/**
	 * Holds the TreeColumnLayout that createColumns installs, which addShortcutColumn casts back
	 * to add a column.
	 */
	private Composite container;
	/**
	 * Must be set before the tree can be selected, since fireSelectionChanged calls it
	 * unconditionally.
	 */
	private Consumer<Boolean> selectionHandler;
	private Runnable doubleClickAction;
	private Runnable removeAction;
	Consumer refreshHandler;
	private TreeColumn shortcutColumn;

	public ConnectionTreePanel(Composite parent, boolean layoutEnabled, ConnectionType displayType) {
		this(parent, layoutEnabled, displayType, false);
	}
	
	public ConnectionTreePanel(Composite parent, boolean layoutEnabled, ConnectionType displayType, boolean compact) {
		super(AppWindow.getInstance(), parent, Platform.isWindows() ? TreeStyles.WIN_STYLE : TreeStyles.DEFAULT_STYLE, displayType, false);
		this.compact= compact;
		this.layoutEnabled= layoutEnabled;
		// createColumns ends by setting the layout on container, which is assigned only in
		// createContainer, so the superclass constructor must already have created it.
		createColumns();
		applyContentProvider(contentProvider);
		tree.addListener(SWT.Selection, (e) -> fireSelectionChanged());
	}
	
	@Override
	protected Composite createContainer(Composite parent) {
		container= new Composite(parent, SWT.NONE);
		container.setLayoutData(GridDataBuilder.create()
				.grab(true, true)
				.build());
		return container;
	}

	@Override
	protected void bindShortcuts(Tree tree, ShortcutTable shortcutTable) {
		super.bindShortcuts(tree, shortcutTable);
		// Any key accepted by the letter-key matcher acts like a double-click on the current
		// selection.
		shortcutTable.create(ShortcutBinder.letterKeyMatcher()).bindRunnable(this::fireDoubleClick);
		shortcutTable.createForBinding(CommandId.GENERAL_REMOVE_ITEM).bindRunnable(this::fireRemove);
	}
	
	@Override
	protected void installContextMenu(Tree t) {
		Menu contextMenu= new Menu(t);
		t.setMenu(contextMenu);
		// The menu starts empty, and its contents are left to the TreeMenuListener menu listener.
		contextMenu.addMenuListener(new TreeMenuListener(this, contextMenu));
	}
	
	@Override
	protected void installDoubleClick() {
		tree.addMouseListener(MouseListener.mouseDoubleClickAdapter(me -> fireDoubleClick()));
	}

	public void setDoubleClickAction(Runnable doubleClickAction) {
		this.doubleClickAction= doubleClickAction;
	}
	
	/**
	 * Does nothing until setDoubleClickAction has been given a runnable; the same holds for
	 * fireRemove and the remove action.
	 */
	void fireDoubleClick() {
		if (doubleClickAction != null) {
			doubleClickAction.run();
		}
	}
	
	public void setRemoveAction(Runnable removeAction) {
		this.removeAction= removeAction;
	}
	
	void fireRemove() {
		if (removeAction != null) {
			removeAction.run();
		}
	}

	public void setRefreshHandler(Consumer refreshHandler) {
		this.refreshHandler= refreshHandler;
	}
	
	/**
	 * Call only after the shortcut column has been created. If it is the current sort column, the
	 * sorter is reset, the viewer re-sorted and the new sort state saved before the column is
	 * disposed, so the header and preferences stop pointing at a column that is gone.
	 */
	public void removeShortcutColumn() {
		if (tree.getSortColumn() == shortcutColumn) {
			sorter.reset();
			tree.setSortColumn(null);
			viewer.refresh();
			saveSortState();
		}
		shortcutColumn.dispose();
	}
	
	/**
	 * Reuses the layout installed on the container by createColumns and returns the existing
	 * column when it is still alive.
	 */
	public TreeColumn addShortcutColumn() {
		return createShortcutColumn((TreeColumnLayout) container.getLayout());
	}
	
	private TreeColumn createShortcutColumn(TreeColumnLayout tl) {
		// A live column is returned unchanged, while a disposed one, for example after
		// removeShortcutColumn, is recreated and appended after the other columns.
		if (!SwtUtils.isNullOrDisposed(shortcutColumn)) {
			return shortcutColumn;
		}
		shortcutColumn= new TreeColumn(tree, SWT.NONE);
		shortcutColumn.setText("Shortcut");
		tl.setColumnData(shortcutColumn, new ColumnPixelData(110));
		applyLabelProvider(new TreeViewerColumn(viewer, shortcutColumn), new ConnectionLabelProvider(this, ResourceNode::getShortcutText));
		// The shortcut column registers its own sort listener here, because createColumns adds
		// sort listeners only to the columns it creates.
		addSortListener(shortcutColumn, ConnectionColumn.QUICK_CONNECT_SHORTCUT);
		shortcutColumn.setWidth(100);
		return shortcutColumn;
	}
	
	protected void createColumns() {
		TreeColumnLayout tl = new TreeColumnLayout();

		TreeColumn nameColumn= new TreeColumn(tree, SWT.NONE);
		nameColumn.setText("Name");

		TreeColumn hostColumn= new TreeColumn(tree, SWT.NONE);
		hostColumn.setText("DB Server");

		TreeColumn securityColumn= new TreeColumn(tree, SWT.NONE);
		securityColumn.setText("Security");

		// Each optional column stays null when it is omitted, and every later step, including
		// applyLabelProvider, skips null columns.
		TreeColumn lastAccessedColumn= null;
		if (!compact) {
			lastAccessedColumn= new TreeColumn(tree, SWT.NONE);
			lastAccessedColumn.setText("Last connected");
		}
		
		TreeColumn modifiedOnColumn= null;
		if (!compact) {
			modifiedOnColumn= new TreeColumn(tree, SWT.NONE);
			modifiedOnColumn.setText("Last modified");
		}

		TreeColumn modifiedByColumn= null;
		// The modified-by column needs both team sharing enabled and non-compact mode.
		if (Feature.TEAM_SHARING.isEnabled() && !compact) {
			modifiedByColumn= new TreeColumn(tree, SWT.NONE);
			modifiedByColumn.setText("Last modified by");
		}
		
		// Compact mode widens the first three columns: 232+165+173 = 570 px, against 165+110+200 =
		// 475 px in full mode, which also adds up to three 110 px columns.
		tl.setColumnData(nameColumn, new ColumnPixelData(compact ? 232 : 165));
		tl.setColumnData(hostColumn, new ColumnPixelData(compact ? 165 : 110));
		tl.setColumnData(securityColumn, new ColumnPixelData(compact ? 173 : 200));
		if (lastAccessedColumn != null) {
			tl.setColumnData(lastAccessedColumn, new ColumnPixelData(110));
		}
		if (modifiedOnColumn != null) {
			tl.setColumnData(modifiedOnColumn, new ColumnPixelData(110));
		}
		if (modifiedByColumn != null) {
			tl.setColumnData(modifiedByColumn, new ColumnPixelData(110));
		}
		
		TreeViewerColumn nameCol1= new TreeViewerColumn(viewer, nameColumn);
		TreeViewerColumn serverCol1= new TreeViewerColumn(viewer, hostColumn);
		TreeViewerColumn authCol1= new TreeViewerColumn(viewer, securityColumn);
		TreeViewerColumn accessedCol1= lastAccessedColumn != null ? 
				new TreeViewerColumn(viewer, lastAccessedColumn) : null;
		TreeViewerColumn modifiedCol1= modifiedOnColumn != null ? 
				new TreeViewerColumn(viewer, modifiedOnColumn) : null;
		TreeViewerColumn modifiedByCol1= modifiedByColumn != null ? 
				new TreeViewerColumn(viewer, modifiedByColumn) : null;
		
		applyLabelProvider(nameCol1, new ConnectionTreeLabelProvider(this, TreeNode::getName)); 
		applyLabelProvider(serverCol1, new ConnectionLabelProvider(this, ResourceNode::getHostname));	
		applyLabelProvider(authCol1, new AuthIconLabelProvider(this, ResourceNode::getAuthMechText));		
		applyLabelProvider(accessedCol1, new ConnectionLabelProvider(this, ResourceNode::getOwnerDisplayName));
		applyLabelProvider(modifiedCol1, new ConnectionLabelProvider(this, (ResourceNode n) -> n.getLastModified().toString()));
		applyLabelProvider(modifiedByCol1, new ConnectionLabelProvider(this, ResourceNode::getOwnerDisplayLabel));

		// In this method only the name, server, security and last-connected headers get sort
		// listeners; the last-modified and modified-by columns are not sortable.
		sorter= new ColumnSorter();
		addSortListener(nameColumn, ConnectionColumn.NAME);
		addSortListener(hostColumn, ConnectionColumn.SERVER);
		addSortListener(securityColumn, ConnectionColumn.SECURITY);
		if(lastAccessedColumn != null) {
			addSortListener(lastAccessedColumn, ConnectionColumn.LAST_ACCESSED);
		}
		viewer.setComparator(sorter);
		// The saved sort state is loaded before the shortcut column is created and before the
		// header indicator is chosen, so the switch below sees the restored column.
		loadSortState();
		if (layoutEnabled) {
			createShortcutColumn(tl);
		}
		
		// Maps the restored sort column to its header. If that column was not created, such as
		// last-connected in compact mode or the shortcut column without layoutEnabled,
		// setSortColumn gets null and no header is marked.
		switch (sorter.column) {
		case LAST_ACCESSED:
			tree.setSortColumn(lastAccessedColumn);
			break;
		case NAME:
			tree.setSortColumn(nameColumn);
			break;
		case QUICK_CONNECT_SHORTCUT:
			tree.setSortColumn(shortcutColumn);
			break;
		case SECURITY:
			tree.setSortColumn(securityColumn);
			break;
		case SERVER:
			tree.setSortColumn(hostColumn);
			break;
		default:
			break;
		}
		ColumnViewerToolTipSupport.enableFor(viewer);
		tree.setSortDirection(sorter.direction);
		// The TreeColumnLayout goes on the container only after every column's width data has been
		// registered with it.
		container.setLayout(tl);
	}

	/**
	 * Columns that were not created arrive as null and are ignored, so createColumns can pass
	 * optional columns without checking them.
	 */
	private void applyLabelProvider(TreeViewerColumn viewerColumn, ConnectionLabelProvider labelProvider) {
		if (viewerColumn == null) {
			return;
		}
		viewerColumn.setLabelProvider(SwtUtils.wrapLabelProvider(labelProvider));
	}

	protected void addSortListener(TreeColumn column, ConnectionColumn sortColumn) {
		column.addSelectionListener(new TreeColumnSortListener(this, sortColumn, column));
	}

	/**
	 * Starts from the sorter's current column and direction and overrides them from preferences. A
	 * missing or unknown column name makes valueOf throw, which keeps both defaults, and a stored
	 * direction of SWT.NONE keeps the default direction. For example, a stored column "FOO" leaves
	 * column and direction unchanged even if a direction was stored.
	 */
	private void loadSortState() {
		ConnectionColumn column= sorter.column;
		int direction= sorter.direction;
		AppPreferences ap= AppPreferences.getInstance();
		String sc= ap.getSortColumn();
		int sd= ap.getSortDirection();
		try {
			column= ConnectionColumn.valueOf(sc);
			if (sd != SWT.NONE) {
				direction= sd;
			}
		} catch (IllegalArgumentException | NullPointerException iae) {}
		sorter.column= column;
		sorter.direction= direction;
	}
	
	/**
	 * Writes the sorter's column name and direction to preferences and saves them straight away.
	 */
	public void saveSortState() {
		AppPreferences ap= AppPreferences.getInstance();
		ap.setSortColumn(sorter.column.name());
		ap.setSortDirection(sorter.getDirection());
		ap.save();
	}
	
	public void setSelectionHandler(Consumer<Boolean> selectionHandler) {
		this.selectionHandler= selectionHandler;
	}
	
	protected void fireSelectionChanged() {
		// Passes true when at least one row is selected, false when the selection becomes empty.
		selectionHandler.accept(tree.getSelectionCount() > 0);
	}

	public final Tree getTree() {
		return tree;
	}
	
	public final TreeViewer getTreeViewer() {
		return viewer;
	}
	
	public void setForegroundProvider(ColorProvider provider) {
		this.foregroundProvider= provider;
	}

	public void setFilter(TreeTooltipProvider filter) {
		this.filter= filter;
	}
	
	/**
	 * Returns without doing anything once the panel or tree is disposed or while the viewer is
	 * absent; otherwise the content provider reloads the viewer.
	 */
	public void refresh() {
		if (isDisposed() || viewer == null || tree.isDisposed()) {
			return;
		}
		this.contentProvider.refreshViewer();
	}
	
	/**
	 * Only resource nodes whose resource choice is a Connection2 reach the foreground provider;
	 * other elements, and every element when no provider is set, keep the inherited colour.
	 */
	protected Color getForeground(Object o, Color inherited) {
		if (o instanceof ResourceNode) {
			ResourceNode cn= (ResourceNode) o;
			if (foregroundProvider != null) {
				Object r= cn.getResource() != null ? cn.getResource().getResourceChoice() : null;
				if (r instanceof Connection2) {
					Connection2 c= (Connection2) r;
					return foregroundProvider.getForeground(c, inherited);
				}
			}
		}
		return inherited;
	}

	/**
	 * Widths are keyed by column header text, so {"Name": 200} resizes only the Name column.
	 * Columns missing from the map keep their current width, and an empty map or disposed tree
	 * changes nothing.
	 */
	public void restoreColumnWidths(Map m) {
		if (m.isEmpty()) {
			return;
		}
		if (SwtUtils.isNullOrDisposed(tree)) {
			return;
		}
		for (TreeColumn c: tree.getColumns()) {
			applyColumnWidth(m, c);
		}
	}

	public void applyColumnWidth(Map m, TreeColumn c) {
		// Map values must be Integer, or the cast fails.
		Integer w= (Integer) m.get(c.getText());
		if (w != null) {
			c.setWidth(w);
		}
	}

	/**
	 * Returns an empty array instead of touching a missing or disposed tree.
	 */
	public TreeColumn[] getColumns() {
		if (SwtUtils.isNullOrDisposed(tree)) {
			return new TreeColumn[0];
		}
		return tree.getColumns();
	}
	
	public TreeItem[] getSelectedItems() {
		return tree.getSelection();
	}

	/**
	 * Only the first selected element counts; anything that is not a ResourceSection gives null.
	 */
	public ResourceSection getSelectedNode() {
		ISelection s= viewer.getStructuredSelection();
		Object so= ((IStructuredSelection) s).getFirstElement();
		return so instanceof ResourceSection ? (ResourceSection) so : null;
	}

	/**
	 * For a resource node it blocks the calling thread until the asynchronous connection load
	 * finishes; a query node is resolved by the subclass; any other element, or an empty
	 * selection, gives null.
	 */
	public ConnectionInfoBase getSelectedEntry() {
		IStructuredSelection is= (IStructuredSelection) viewer.getStructuredSelection();
		Object o= is.getFirstElement();
		if (o instanceof ResourceNode) {
			return (ConnectionInfoBase) ((ResourceNode) o).loadConnectionAsync().join();
		}
		Object r= is.getFirstElement();
		return r instanceof QueryNode ? resolveEntry((QueryNode) r) : null;
	}
	
	/**
	 * Resolves the connection entry for the given query node.
	 */
	public abstract ConnectionInfoBase resolveEntry(QueryNode qn);

	/**
	 * Waits on each selected node's connection load in turn, so the call blocks until every load
	 * finishes. The list is unmodifiable and follows the tree's selection order.
	 */
	public final List getSelectedValues() {
		return selectedDataStream()
				.map(ResourceNode::loadConnectionAsync)
				.map(CompletableFuture::join)
				.toList();
	}

	/**
	 * Reads the data attached to each selected tree item and skips items whose data is not a
	 * ResourceNode.
	 */
	public final Stream<ResourceNode> selectedDataStream() {
		return Arrays.stream(tree.getSelection())
				.map(Widget::getData)
				.filter(ResourceNode.class::isInstance)
				.map(ResourceNode.class::cast);
	}
}
