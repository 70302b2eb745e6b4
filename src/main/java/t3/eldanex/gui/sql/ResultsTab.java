/*
 * Shows SQL query results as a live cursor view whose toolbar begins with a Refresh button. The
 * button starts disabled and is enabled once the base view updates its item states. Activation
 * makes this shell the active one, and export is handed to the application window.
 */
package t3.eldanex.gui.sql;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Feature;
import t3.utils.collectionview.FindPanelHost;
import app.utils.docsview.DocsViewType;
import t3.utils.docsview.liveview.LiveCursorView;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.views.ViewLayout;
import t3.utils.query.AggregateQuery;
import t3.utils.widgets.SwtUtils;

class ResultsTab extends LiveCursorView
{
  ResultsTab(SqlQueryTab o, Composite parent, DocsViewType dataSource,
             AggregateQuery query, AggregateQuery countQuery, MongoCursor cursor,
             FindPanelHost findPanel, ViewLayout profiler, Runnable cancel,
             int maxCount, Feature f)
  {
    super(parent, dataSource, query, countQuery, cursor, findPanel, profiler,
        cancel, maxCount, f);
    owner = o;
  }
  
  @Override
  protected void addNavigationItems()
  {
    // the refresh items
    navItem = new ToolItem(navBar, SWT.PUSH);
    navItem.setImage(ImageRegistry.getImage(IconName.Refresh));
    navItem.setToolTipText("Refresh");
    // Clicks refresh this view through WrapperRefreshListener.
    navItem.addSelectionListener(new WrapperRefreshListener(this));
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
    if (! SwtUtils.isDisposed(navItem))
    {
      navItem.setEnabled(true);
    }
  }
  @Override
  public void exportDocuments()
  {
    // Export goes through the application window.
    owner.appWindow.startExport();
  }

  final SqlQueryTab owner;

  /** The refresh button ahead of the navigation items. */
  private ToolItem navItem;
}
