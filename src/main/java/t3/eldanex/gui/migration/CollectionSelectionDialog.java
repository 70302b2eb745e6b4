/*
 * Shows the open connection as a tree and lets the user pick collections or views, which the
 * caller reads as database/name pairs through getSelectedItems after OK. Every selection change
 * recomputes that list and enables the Refresh tool item when anything is selected. It enables OK
 * only when at least one collection or view is chosen. Double-clicking one of those confirms at
 * once. Refresh goes through the application's connection tree, which is handed a runnable that
 * resets this dialog's input. An optional preselected pair is applied once, on the first selection
 * update, by expanding and selecting its database.
 */
package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.FilterableTreeViewer;
import app.utils.connman.OpenConnection;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.fields.CommandId;
import t3.utils.keys.KeyListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;
import t3.utils.nodes.DatabaseNode;
import t3.utils.tree.NamedNode;
import t3.utils.nodes.ViewTreeNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * A dialog to select a collection or view.
 */
public class CollectionSelectionDialog extends BaseDialog
{
	private OpenConnection connection;
	private TreeViewer treeViewer;
	private ToolItem refreshItem;
	/**
	 * Rebuilt by updateSelection on each selection change, and read by the double-click handler
	 * and by the caller after OK.
	 */
	private List<KeyValuePair> selectedItems;
	/**
	 * Style bits ORed with 4 for the content provider in createTree, so a change through
	 * setShowBorder only takes effect if made before the dialog area is built.
	 */
	private int treeStyle = 8;
	/**
	 * Consumed by the first updateSelection call and then set back to null.
	 */
	private KeyValuePair preselected;
	private Menu contextMenu;

	public CollectionSelectionDialog(Shell shell, OpenConnection connection)
	{
		super(shell);
		this.connection = connection;
	}

	public CollectionSelectionDialog(Shell shell, OpenConnection connection, KeyValuePair preselected)
	{
		super(shell);
		this.connection = connection;
		this.preselected = preselected; // optional
	}

	/**
	 * Call this after OK.
	 *
	 * @return The selected collections and / or views.
	 */
	public List<KeyValuePair> getSelectedItems()
	{
		return selectedItems;
	}

	@Override
	protected void configureShell(final Shell shell)
	{
		// let the base class configure the shell
		super.configureShell(shell);

		// set the title
		shell.setText("Select a Collection or View");
	}

	@Override
	protected Control createDialogArea(final Composite parent)
	{
		// the dialog area
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayoutData(GridDataBuilder.create().hint(500, 300).align(4, 4).grab(true, true).build());
		area.setLayout(GridLayoutBuilder.createPlain().margins(8, 8, 15, 0).build());

		// the description
		Label description = new Label(area, SWT.NONE);
		description.setText("Please select a collection or view:");
		description.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(true, false).build());

		// the toolbar
		ToolBar bar = (ToolBar) WidgetFactory.TOOLBAR.create(area);
		refreshItem = new ToolItem(bar, SWT.PUSH);
		refreshItem.setText("Refresh");
		refreshItem.setEnabled(false);
		refreshItem.setImage(ImageRegistry.getImage(IconName.Refresh));
		refreshItem.addSelectionListener(new RefreshSelectionListener2(this));

		// create the browser
		createTree(area);
		treeViewer.setInput(Collections.singletonList(ConnectionNode.create(connection)));
		treeViewer.refresh();
		// createTree already registered the same listener, so each selection change runs
		// updateSelection twice.
		treeViewer.addSelectionChangedListener(event -> updateSelection());

		createTreeMenu();

		return area;
	}

	private void createTreeMenu()
	{
		Tree tree = treeViewer.getTree();
		contextMenu = new Menu(tree.getShell(), SWT.POP_UP);
		tree.setMenu(contextMenu);
		contextMenu.addMenuListener(new ContextMenuListener(this));
	}

	/** do not call this directly; it is called by ContextMenuListener */
	final void fillContextMenu()
	{
		// clear old menu items
		for (MenuItem item : contextMenu.getItems())
			item.dispose();

		// refresh menu
		AcceleratorMenuItem refreshEntry = new AcceleratorMenuItem(contextMenu, SWT.NONE);
		refreshEntry.setText("Refresh");
		refreshEntry.setImage(ImageRegistry.getImage(IconName.Refresh));
		// Enabled only with a selection, since refresh reads the first selected element.
		refreshEntry.setEnabled(!treeViewer.getStructuredSelection().toList().isEmpty());
		refreshEntry.addSelectionListener(new RefreshSelectionListener2(this));
		refreshEntry.setAccelerator(CommandId.CONNECTION_TREE_REFRESH_ALL.getFirstAccelerator());
	}

	/** do not call this directly; it is called by RefreshSelectionListener2 and the refresh shortcut */
	final void refresh()
	{
		// Precondition: the selection is non-empty, which the tool item, the menu entry and the
		// shortcut condition all require before calling here.
		ConnectionTreeNode n = (ConnectionTreeNode) treeViewer.getStructuredSelection().toList().get(0);
		Runnable r = () -> reloadInput(true);
		// The runnable is handed to the application's connection tree together with the node and
		// its connection; it is what calls reloadInput(true).
		AppWindow.getInstance().getConnectionTree().refreshNode(n.getConnection(), n, r);
	}

	/** do not call this directly; it is called by Runnable r, which is defined above. */
	private void reloadInput(boolean b)
	{
		// A new ConnectionNode replaces the input so the tree shows the reloaded structure; with b
		// false only the focus is restored.
		if (b) treeViewer.setInput(Collections.singletonList(ConnectionNode.create(connection)));
		treeViewer.getTree().setFocus();
	}

	protected void createTree(final Composite parent)
	{
		Tree tree = (Tree) WidgetFactory.TREE.create(parent);
		tree.setLinesVisible(false);
		tree.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());

		treeViewer = new FilterableTreeViewer(tree);

		ConnectionTreeContentProvider contentProvider = new ConnectionTreeContentProvider(treeViewer, 4 | treeStyle);
		treeViewer.setContentProvider(contentProvider);

		ConnectionTreeLabelProvider labelProvider = new ConnectionTreeLabelProvider();
		treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
		treeViewer.setAutoExpandLevel(2);

		treeViewer.addSelectionChangedListener(event -> updateSelection());

		ShortcutTable shortcuts = new ShortcutTable();
		// The refresh shortcut fires only while the Refresh tool item is enabled, that is while
		// something is selected.
		shortcuts.createForBinding(CommandId.CONNECTION_TREE_REFRESH_ALL).withCondition((Predicate<Void>) v -> refreshItem.getEnabled())
				.bindRunnable(this::refresh);
		treeViewer.getTree().addKeyListener(KeyListeners.create(shortcuts));

		// on double-click, either select the node and close, or expand it
		treeViewer.addDoubleClickListener((DoubleClickEvent event) ->
		{
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			if (selection == null || selection.isEmpty())
				return;

			Object element = selection.getFirstElement();
			// updateSelection runs first so the list holds the clicked item; a hidden node yields
			// an empty list and leaves the dialog open, and any other expandable node is simply
			// expanded.
			if (element instanceof CollectionNode || element instanceof ViewTreeNode)
			{
				updateSelection();

				if (!selectedItems.isEmpty())
					okPressed();
			}
			else if (treeViewer.isExpandable(element))
				treeViewer.setExpandedState(element, true);
		});
	}

	@Override
	protected void initializeValues()
	{
		updateSelection();
	}

	private void updateSelection()
	{
		IStructuredSelection selection = treeViewer.getStructuredSelection();
		refreshItem.setEnabled(!selection.isEmpty());

		// Keeps only collection and view nodes that are not hidden, each mapped to a pair of
		// database name and node name.
		selectedItems = (List) ((List<?>) selection
				.toList()).stream()
				.filter(o -> o instanceof CollectionNode || o instanceof ViewTreeNode)
				.map(o -> (NamedNode) o)
				.filter(o -> !o.isHidden())
				.map(o -> new KeyValuePair(o.getDatabaseName(), o.getName())).collect(Collectors.toList());

		if (null != preselected)
		{
			// The preselected pair replaces whatever the tree selection produced.
			selectedItems = new ArrayList<>();
			selectedItems.add(preselected);

			treeViewer.refresh();

			List conn = (List) treeViewer.getInput();
			// Looks up the database named by the pair's key under the connection node at element 0
			// of the input.
			DatabaseNode db = ((ConnectionNode) conn.get(0)).findDatabase(preselected.getKey());

			// Cleared before setSelection, which fires the selection listener and re-enters this
			// method; the nested call must not apply the preselection again.
			preselected = null;
			if (null != db)
			{
				treeViewer.setExpandedState(db, true);
				// The nested call computes an empty list, because a database is neither a
				// collection nor a view, so the preselected list is saved and restored around it.
				List<KeyValuePair> items = selectedItems;
				treeViewer.setSelection(new StructuredSelection(db));
				selectedItems = items;
			}
		}

		// With a preselection this stays enabled even though the tree shows only the database as
		// selected.
		getButton(IDialogConstants.OK_ID).setEnabled(!selectedItems.isEmpty());
	}

	public CollectionSelectionDialog setShowBorder(boolean showBorder)
	{
		treeStyle = showBorder ? 8 : 0;
		return this;
	}
}
