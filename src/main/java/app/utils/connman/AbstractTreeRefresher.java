package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeColumn;

import app.eldanex.gui.AppWindow;
import app.query.tree.SharingTreeProvider;
import app.sharing.ConnectionType;
import app.utils.gui.LabeledTextField;

/**
 * The content of the connection manager's tree: the sharing tree of one connection type, filtered
 * by the text of the panel's filter field, with the refresh and expansion steps that the manager's
 * toolbar, menus and shortcuts use.
 */
public abstract class AbstractTreeRefresher extends SharingTreeProvider
{
   protected AbstractTreeRefresher(TreeViewer viewer, LabeledTextField filter, ConnectionType connectionPanelType)
   {
      super(AppWindow.getInstance(), viewer, connectionPanelType);
      // The filter field narrows the tree to the nodes whose names hold its text, expanding them.
      if (filter != null)
         filter.addTextChangeListener(() -> applyFilter(true, filter.getText().orElse("")));
   }

   /**
    * Reloads the tree's content.
    */
   public void refresh()
   {
      refreshViewer();
   }

   /**
    * Shows the changed items again.
    */
   public abstract void refreshItems(List items);

   /**
    * Refreshes the given items, and what lies below them, in the viewer.
    */
   protected void refreshNodes(List items, TreeViewer viewer)
   {
      for (Object item : items)
         viewer.refresh(item, true);
   }

   /**
    * Lays the columns out again, so texts that grew or shrank fit.
    */
   protected void refreshColumns()
   {
      for (TreeColumn column : viewer.getTree().getColumns())
         column.pack();
   }

   /**
    * Expands the selected nodes and everything below them.
    */
   public void expandSelectedRecursively()
   {
      for (Object element : ((IStructuredSelection) viewer.getStructuredSelection()).toList())
         viewer.expandToLevel(element, TreeViewer.ALL_LEVELS);
   }

   /**
    * Collapses the selected nodes and everything below them.
    */
   public void collapseSelectedRecursively()
   {
      for (Object element : ((IStructuredSelection) viewer.getStructuredSelection()).toList())
         viewer.collapseToLevel(element, TreeViewer.ALL_LEVELS);
   }
}
