package app.eldanex.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import app.schedule.ui.TaskType;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionInfoBase;
import app.utils.connman.ConnectionManager;
import app.utils.connman.events.ConnectionListener;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.nodes.DatabaseNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * The sidebar's tree of open connections: each connection with its databases, and their
 * collections and views. A double-click opens a collection; the context menu holds the entries of
 * the selected node.
 */
public class ConnectionTree extends Composite
{
	final AppWindow appWindow;
	private final TreeViewer viewer;
	/** The collections the last Copy Collection took, which Paste Collection copies. */
	private List<CollectionNode> copiedCollections = new ArrayList<>();

	private ConnectionTree(Composite parent, AppWindow appWindow)
	{
		super(parent, SWT.NONE);
		this.appWindow = appWindow;
		setLayout(GridLayoutBuilder.fillDefaults().create());
		viewer = new TreeViewer(this, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		viewer.setContentProvider(new ConnectionTreeContentProvider(viewer,
				ConnectionTreeContentProvider.COLLECTIONS | ConnectionTreeContentProvider.VIEWS)
		{
			/** A connection asks the server for its databases only once it is expanded. */
			@Override
			public boolean hasChildren(Object element)
			{
				return element instanceof ConnectionNode || super.hasChildren(element);
			}
		});
		viewer.setLabelProvider(new ConnectionTreeLabelProvider());
		// The selected nodes are dragged as a list, e.g. onto the source or target of an import.
		viewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { TextTransfer.getInstance() },
				new DragDataSource(this, "connectionTree", () -> viewer.getStructuredSelection().toList()));
		getTree().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				openSelected();
			}
		});
		Menu menu = new Menu(getTree());
		getTree().setMenu(menu);
		menu.addMenuListener(new MenuAdapter()
		{
			@Override
			public void menuShown(MenuEvent e)
			{
				fillMenu(menu);
			}
		});
		refreshContent();
		// A connection opened anywhere (a restored tab, a Run) shows here once it is open.
		ConnectionListener listener = () -> SwtUtils.asyncExec(this, this::refreshContent);
		ConnectionManager.getInstance().listeners().addListener(listener);
		addDisposeListener(e -> ConnectionManager.getInstance().listeners().removeListener(listener));
	}

	/**
	 * Builds the connection tree in the sidebar and makes it the main window's connection tree.
	 */
	public static ConnectionTree create(Composite parent, AppWindow appWindow)
	{
		ConnectionTree panel = new ConnectionTree(parent, appWindow);
		appWindow.connectionTree = panel;
		return panel;
	}

	public Control getControl()
	{
		return this;
	}

	public Tree getTree()
	{
		return viewer.getTree();
	}

	/**
	 * The node selected first in the tree (a connection, database or collection node), or null.
	 */
	public ConnectionTreeNode selectedNode()
	{
		return (ConnectionTreeNode) viewer.getStructuredSelection().getFirstElement();
	}

	/**
	 * The saved connection of the selected node, or null when nothing is selected.
	 */
	public ConnectionInfoBase getSelectedEntry()
	{
		ConnectionTreeNode node = selectedNode();
		return node == null ? null : node.getConnection().getConfig();
	}

	/**
	 * Selects the tree's node of the connection (an open or saved connection, or its id); the
	 * selection stays as it is when the tree shows no such node.
	 */
	public void select(Object connection)
	{
		UUID id = connection instanceof OpenConnection ? ((OpenConnection) connection).getId()
				: connection instanceof ConnectionInfoBase ? ((ConnectionInfoBase) connection).getId()
				: connection instanceof UUID ? (UUID) connection : null;
		ConnectionNode node = id == null ? null : findConnection(id);
		if (node != null)
			viewer.setSelection(new StructuredSelection(node), true);
	}

	/**
	 * Reads the open connections again and shows them; the connections and databases that were
	 * expanded stay expanded, with their content read anew from the server.
	 */
	public void refreshContent()
	{
		Set<String> expanded = new HashSet<>();
		for (Object node : viewer.getExpandedElements())
			expanded.add(pathOf((ConnectionTreeNode) node));
		List<ConnectionNode> connections = new ArrayList<>();
		for (OpenConnection connection : ConnectionManager.getInstance().getOpenConnections())
			connections.add(ConnectionNode.create(connection));
		viewer.setInput(connections);
		for (ConnectionNode connection : connections)
		{
			if (!expanded.contains(pathOf(connection)))
				continue;
			viewer.setExpandedState(connection, true);
			for (DatabaseNode database : connection.getDatabases())
				if (expanded.contains(pathOf(database)))
					viewer.setExpandedState(database, true);
		}
	}

	/** The node's connection id and names from the connection down, which stay the same on a reload. */
	private static String pathOf(ConnectionTreeNode node)
	{
		return node.getParent() == null ? node.getConnection().getId().toString() : pathOf(node.getParent()) + "/" + node.getName();
	}

	/**
	 * Reloads the tree's content from the open connections.
	 */
	void reload()
	{
		refreshContent();
	}

	/**
	 * Reads the databases and collections of the open connections again.
	 */
	public void refresh()
	{
		refreshContent();
	}

	/**
	 * The tree's node of the open connection with this id, or null when it is not open.
	 */
	ConnectionNode findConnection(UUID id)
	{
		Object input = viewer.getInput();
		if (input instanceof List)
			for (Object node : (List<?>) input)
				if (id.equals(((ConnectionNode) node).getConnectionId()))
					return (ConnectionNode) node;
		return null;
	}

	/**
	 * Reloads the tree after the collection changed (indexes were pasted into it).
	 */
	void refreshCollection(CollectionNode collection)
	{
		refreshContent();
	}

	/**
	 * Reloads the tree after the database changed (a collection was copied into it).
	 */
	void refreshDatabase(DatabaseNode database)
	{
		refreshContent();
	}

	/**
	 * Reloads the tree after a node of the connection was refreshed in a picker, then runs the
	 * picker's follow-up.
	 */
	public void refreshNode(OpenConnection connection, ConnectionTreeNode node, Runnable then)
	{
		refreshContent();
		then.run();
	}

	/**
	 * Opens the selected collection or view in a collection tab; a connection or database node is
	 * expanded or collapsed instead.
	 */
	void openSelected()
	{
		ConnectionTreeNode node = selectedNode();
		if (node instanceof CollectionNode)
		{
			CollectionNode collection = (CollectionNode) node;
			appWindow.openDocument(collection.getConnection(), collection.getDatabaseName(), collection.getName(), "connectionTree");
		}
		else if (node != null)
			viewer.setExpandedState(node, !viewer.getExpandedState(node));
	}

	/**
	 * Closes the connection of the selected node and takes it out of the tree.
	 */
	void disconnect()
	{
		ConnectionTreeNode node = selectedNode();
		if (node == null)
			return;
		node.getConnection().close();
		refreshContent();
	}

	/**
	 * Keeps the selected collections for Paste Collection.
	 */
	private void copyCollections()
	{
		copiedCollections = new ArrayList<>();
		for (Object node : viewer.getStructuredSelection().toList())
			if (node instanceof CollectionNode)
				copiedCollections.add((CollectionNode) node);
	}

	/**
	 * Fills the context menu with the entries of the selected node: a connection, a database, or a
	 * collection or view.
	 */
	private void fillMenu(Menu menu)
	{
		for (MenuItem item : menu.getItems())
			item.dispose();
		ConnectionTreeNode node = selectedNode();
		if (node == null)
			return;
		OpenConnection connection = node.getConnection();
		MainController menuOwner = new MainController(appWindow, appWindow.getShell());
		if (node instanceof CollectionNode)
		{
			CollectionNode collection = (CollectionNode) node;
			String database = collection.getDatabaseName();
			String name = collection.getName();
			addItem(menu, "&Open Collection", new ControllerSelectionListener(this));
			// The files collection of a GridFS bucket also opens in the bucket's file browser.
			if (name.endsWith(".files"))
				addItem(menu, "Open &GridFS Bucket", new RunnableSelectionAdapter(this, () -> appWindow.openGridFs(connection,
						database, name.substring(0, name.length() - ".files".length()))));
			addItem(menu, "&Aggregate", new RunnableSelectionAdapter(this,
					() -> appWindow.openAggregation(getShell(), connection, database, name, "connectionTree")));
			addItem(menu, "&Map-Reduce", new RunnableSelectionAdapter(this,
					() -> appWindow.openMapReduce(getShell(), connection, database, name)));
			addItem(menu, "&Export", new ExportSelectionListener(menuOwner, TaskType.EXPORT));
			new MenuItem(menu, SWT.SEPARATOR);
			addItem(menu, "&Copy Collection", new RunnableSelectionAdapter(this, this::copyCollections));
			addItem(menu, "&Paste Collection", new RunnableSelectionAdapter(this, () -> new CollectionCopier(appWindow.getTaskService(),
					this, appWindow, getShell(), appWindow.getTaskService()::reveal).copyCollections(copiedCollections, collection)))
					.setEnabled(!copiedCollections.isEmpty());
			addItem(menu, "&Drop Collection", new RunnableSelectionAdapter(this, () -> appWindow.dropCollection(((List<?>) viewer
					.getStructuredSelection().toList()).stream().filter(CollectionNode.class::isInstance).map(CollectionNode.class::cast).toList())));
			new MenuItem(menu, SWT.SEPARATOR);
			addItem(menu, "Manage &Indexes", new RunnableSelectionAdapter(this,
					() -> appWindow.openIndexManager(connection, database, name)));
			addItem(menu, "&Validator...", new RunnableSelectionAdapter(this,
					() -> appWindow.openValidator(connection, database, name)));
			addItem(menu, "&Statistics", new RunnableSelectionAdapter(this,
					() -> appWindow.openCollectionStats(connection, database, name)));
			addItem(menu, "&History", new ShowHistoryListener(this));
			addItem(menu, "Re&schema", new ReschemaListener(this));
		}
		else if (node instanceof DatabaseNode)
		{
			String database = node.getName();
			addItem(menu, "&Add Collection...", new RunnableSelectionAdapter(this,
					() -> appWindow.addCollection(connection, database)));
			addItem(menu, "&Drop Database", new RunnableSelectionAdapter(this,
					() -> appWindow.dropDatabase(connection, database)));
			addItem(menu, "&Export", new ExportSelectionListener(menuOwner, TaskType.EXPORT));
			addItem(menu, "&Statistics", new RunnableSelectionAdapter(this,
					() -> appWindow.openDatabaseStats(connection, database)));
			addItem(menu, "Collection S&tatistics", new RunnableSelectionAdapter(this,
					() -> appWindow.openAllCollectionStats(connection, database)));
			addItem(menu, "&Users", new RunnableSelectionAdapter(this, appWindow::openUsers));
		}
		else
		{
			addItem(menu, "&Export", new ExportSelectionListener(menuOwner, TaskType.EXPORT));
			addItem(menu, "Server &Build Info", new RunnableSelectionAdapter(this,
					() -> appWindow.openServerBuildInfo(connection)));
			addItem(menu, "Current &Operations", new RunnableSelectionAdapter(this,
					() -> appWindow.openCurrentOperations(connection)));
			addItem(menu, "Migrate to &SQL", new MigrationSelectionListener(this));
			addItem(menu, "&Disconnect", new ControllerDisconnectListener(this));
		}
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "&Refresh", new ControllerRefreshListener(this));
	}

	private static MenuItem addItem(Menu menu, String text, SelectionListener listener)
	{
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(listener);
		return item;
	}
}
