/*
 * Shows a SQL result collection as a live collection view with a leading Refresh button that stays
 * disabled until the base view updates its item states. Activation makes its shell the active one,
 * export goes through the application window, and the export menu entry appears only for a fully
 * identified collection.
 */
package t3.eldanex.gui.sql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Feature;
import t3.utils.collectionview.FindPanelHost;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsViewType;
import app.utils.docsview.FieldContext;
import app.utils.docsview.LiveCollectionView;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.views.ViewLayout;
import t3.utils.widgets.SwtUtils;

class SqlCollectionView extends LiveCollectionView
{
  SqlCollectionView(SqlQueryTab o, Composite parent, DocsViewType dataSource,
      FindPanelHost p, OpenConnection connection, ViewLayout profileView, Feature f)
  {
    super(parent, dataSource, p, connection, profileView, f);
    owner = o;
  }
  
  @Override
  protected void addNavigationItems()
  {
    // the refresh items
    navItem = new ToolItem(navBar, SWT.PUSH);
    navItem.setImage(ImageRegistry.getImage(IconName.Refresh));
    navItem.setToolTipText("Refresh");
    navItem.addSelectionListener(new RefreshListener(this));
    navItem.setEnabled(false);
    navContainer.add(SwtUtils.createItem(navBar, SWT.PUSH));
    super.addNavigationItems();
  }
  @Override
  public void activate()
  {
    super.activate();
    owner.appWindow.setActiveShell(getShell());
  }
  
  @Override
  public void updateItemStates()
  {
    super.updateItemStates();
    // Skips enabling when the button has already been disposed.
    if (! SwtUtils.isDisposed(navItem))
    {
      navItem.setEnabled(true);
    }
  }
  /**
   * Export goes through the application window.
   */
  @Override
  public void exportDocuments()
  {
    owner.appWindow.startExport();
  }

  @Override
  protected void addExportMenuItem(Menu menu, FieldContext nl)
  {
    // Connection, database name and collection name must all be set, or no export entry is added;
    // e.g. a null collection name skips it.
    if (connection == null || databaseName == null || collectionName == null)
    {
      return;
    }
    super.addExportMenuItem(menu, nl);
  }

  final SqlQueryTab owner;
}
