package t3.eldanex.gui.sql;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Feature;
import t3.utils.collectionview.FindPanelHost;
import app.utils.docsview.DocsViewType;
import t3.utils.docsview.liveview.LiveCursorView;
import t3.utils.export.ComparePresenter;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.views.ViewLayout;
import t3.utils.query.AggregateQuery;
import t3.utils.widgets.SwtUtils;

/**
 * Live cursor view of query results; the query, count query, cursor, cancel action and maxCount
 * pass straight to the base view.
 */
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
  
  /**
   * Adds a refresh button ahead of the inherited navigation items; it starts disabled until
   * updateItemStates runs.
   */
  @Override
  protected void addNavigationItems()
  {
    // the refresh items
    navItem = new ToolItem(toolBar, SWT.PUSH);
    navItem.setImage(ImageRegistry.getImage(IconName.Refresh));
    navItem.setToolTipText("Refresh");
    navItem.addSelectionListener(new WrapperRefreshListener(this));
    navItem.setEnabled(false);
    toolItems.add(SwtUtils.createItem(toolBar, SWT.PUSH));
    super.addNavigationItems();
  }
  @Override
  public void activate()
  {
    // Activating the results also makes their shell the application's active one.
    super.activate();
    owner.appWindow.setActiveShell(getShell());
  }
  
  @Override
  public void updateItemStates()
  {
    super.updateItemStates();
    // The button may already be disposed with the toolbar, so it is checked before enabling.
    if (! SwtUtils.isDisposed(navItem))
    {
      navItem.setEnabled(true);
    }
  }
  @Override
  public void handleExport(ComparePresenter nnb)
  {
    // Export goes through the application window; the given presenter is not used.
    owner.appWindow.startExport();
  }

  final SqlQueryTab owner;
}
