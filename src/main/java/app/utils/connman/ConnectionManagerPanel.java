package app.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.query.tree.QueryNode;
import app.query.tree.ResourceNode;
import app.query.tree.ResourceSection;
import app.query.tree.SharingTreeProvider;
import app.query.tree.TreeNode;
import app.sharing.ConnectionType;
import app.utils.gui.LabeledTextField;
import t3.utils.widgets.GridDataBuilder;

/**
 * The connection manager's tree: the saved MongoDB connections and their folders in sortable
 * columns, under a field that filters them by name.
 */
public class ConnectionManagerPanel extends ConnectionTreePanel
{
   private LabeledTextField filterField;
   private Consumer<Menu> menuBuilder;

   public ConnectionManagerPanel(Composite parent)
   {
      super(parent, false, ConnectionType.MONGODB_CONNECTION);
   }

   /**
    * The filter field goes above the tree's container.
    */
   @Override
   protected Composite createContainer(Composite parent)
   {
      filterField = new LabeledTextField(parent, "Filter connections");
      filterField.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      return super.createContainer(parent);
   }

   @Override
   protected SharingTreeProvider createContentProvider(ConnectionType type)
   {
      return new TreeRefreshViewer(this, viewer, filterField, type);
   }

   /**
    * The menu is filled by the menu builder each time it opens.
    */
   @Override
   protected void installContextMenu(Tree t)
   {
      Menu contextMenu = new Menu(t);
      t.setMenu(contextMenu);
      contextMenu.addMenuListener(MenuListener.menuShownAdapter(e -> {
         if (menuBuilder != null)
            menuBuilder.accept(contextMenu);
      }));
   }

   /**
    * A query node resolves to the connection of the resource node it sits under.
    */
   @Override
   public ConnectionInfoBase resolveEntry(QueryNode qn)
   {
      Object node = qn.getParent();
      while (node != null && !(node instanceof ResourceNode))
         node = ((TreeNode) node).getParent();
      return node == null ? null : (ConnectionInfoBase) ((ResourceNode) node).loadConnectionAsync().join();
   }

   public AbstractTreeRefresher getTreeProvider()
   {
      return (AbstractTreeRefresher) contentProvider;
   }

   /**
    * Completes once the tree shows its content.
    */
   public CompletableFuture loadTree()
   {
      return getLoadFuture();
   }

   /**
    * Expands the nodes with the given keys, keeping what is expanded already.
    */
   public void expandKeys(Set keys)
   {
      contentProvider.expandAdditionally(keys);
   }

   /**
    * Expands exactly the nodes with the given keys (and the roots).
    */
   public void setExpandedKeys(Set keys)
   {
      contentProvider.expandSelected(keys);
   }

   /**
    * Reloads the nodes from the saved connections.
    */
   public void refreshNodes()
   {
      refresh();
   }

   /**
    * Shows the nodes' texts, icons and colours again.
    */
   public void refreshLabels()
   {
      viewer.refresh(true);
   }

   /**
    * Called after the tree was refreshed: the owner sees the selection again, as it may have
    * changed.
    */
   void refreshPanel()
   {
      fireSelectionChanged();
   }

   /**
    * The tooltip of a connection row (null for none): the tree's filter, which its name column
    * asks.
    */
   public void setTooltipProvider(Function<Connection2, String> provider)
   {
      setFilter(provider::apply);
   }

   public void setMenuBuilder(Consumer<Menu> builder)
   {
      menuBuilder = builder;
   }

   /**
    * The selected tree node (a root, folder or connection), or null.
    */
   public TreeNode getSelectedSection()
   {
      Object element = ((IStructuredSelection) viewer.getStructuredSelection()).getFirstElement();
      return element instanceof TreeNode ? (TreeNode) element : null;
   }

   public void selectNode(ConnectionInfoBase node)
   {
      selectNodes(List.of(node));
   }

   /**
    * Selects the rows of the given connections or folders; those the tree doesn't show are left
    * out.
    */
   public void selectNodes(Collection nodes)
   {
      List<TreeItem> items = new ArrayList<>();
      for (Object node : nodes)
      {
         TreeItem item = findItem(tree.getItems(), ((ConnectionInfoBase) node).getId().toString());
         if (item != null)
            items.add(item);
      }
      tree.setSelection(items.toArray(new TreeItem[0]));
      fireSelectionChanged();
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
}
