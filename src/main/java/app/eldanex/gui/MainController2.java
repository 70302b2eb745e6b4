package app.eldanex.gui;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

import app.query.tree.ResourceNode;
import app.query.tree.ResourceSection;
import app.utils.connman.Connection3;
import app.sharing.ConnectionType;
import app.utils.connman.ConnectionInfoBase;
import app.utils.connman.ConnectionTreePanel;
import app.query.tree.QueryNode;
import t3.utils.nodes.DataSource2;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.DatabaseNode;
import app.utils.connman.ConnectionManager;

/**
 * The sidebar's connection tree: the connections and the resources shared under them.
 */
public class MainController2 extends ConnectionTreePanel
{
	final AppWindow appWindow;

	private MainController2(Composite parent, AppWindow appWindow)
	{
		super(parent, true, (ConnectionType) null, true);
		this.appWindow = appWindow;
	}

	/**
	 * Builds the connection tree in the sidebar and makes it the main window's connection tree.
	 */
	public static MainController2 create(Composite parent, AppWindow appWindow)
	{
		MainController2 panel = new MainController2(parent, appWindow);
		appWindow.connectionTree = panel;
		return panel;
	}

	public Control getControl()
	{
		return this;
	}

	/**
	 * A query node resolves to the connection of the resource node it sits under.
	 */
	@Override
	public ConnectionInfoBase resolveEntry(QueryNode qn)
	{
		Object node = qn.getParent();
		while (node != null && !(node instanceof ResourceNode))
			node = ((QueryNode) node).getParent();
		return node == null ? null : (ConnectionInfoBase) ((ResourceNode) node).loadConnectionAsync().join();
	}

	/**
	 * Selects the tree's node of the connection (an open or saved connection, or its id); the
	 * selection stays as it is when the tree shows no such node.
	 */
	public void select(Object connection)
	{
		UUID id = connection instanceof Connection3 ? ((Connection3) connection).getId()
				: connection instanceof ConnectionInfoBase ? ((ConnectionInfoBase) connection).getId()
				: connection instanceof UUID ? (UUID) connection : null;
		TreeItem item = id == null ? null : findItem(getTree().getItems(), id.toString());
		if (item != null)
			getTree().setSelection(item);
	}

	private static TreeItem findItem(TreeItem[] items, String key)
	{
		for (TreeItem item : items)
		{
			if (item.getData() instanceof ResourceSection && key.equals(((ResourceSection) item.getData()).getKey()))
				return item;
			TreeItem child = findItem(item.getItems(), key);
			if (child != null)
				return child;
		}
		return null;
	}

	/**
	 * Reloads the tree's content from the connection store.
	 */
	void reload()
	{
		refreshContent();
	}

	/**
	 * The node of the open connection with this id, or null when it is not open.
	 */
	ConnectionNode findConnection(UUID id)
	{
		for (Connection3 connection : ConnectionManager.getInstance().getOpenConnections())
			if (id.equals(connection.getId()))
				return ConnectionNode.create(connection);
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
	public void refreshNode(Connection3 connection, DataSource2 node, Runnable then)
	{
		refreshContent();
		then.run();
	}
}
