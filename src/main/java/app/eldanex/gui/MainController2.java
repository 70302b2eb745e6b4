package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.query.tree.ResourceNode;
import app.sharing.ConnectionType;
import app.utils.connman.ConnectionInfoBase;
import app.utils.connman.ConnectionTreePanel;
import app.query.tree.QueryNode;
import t3.utils.nodes.DatabaseNode;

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
	 * Reloads the tree's content from the connection store.
	 */
	void reload()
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
}
