/*
 * Connection-manager tree refresher that updates nodes and then columns with tree redraw turned
 * off. After a full refresh it also asks the owning panel to refresh.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import app.sharing.ConnectionType;
import app.utils.gui.LabeledTextField;
import t3.utils.widgets.SwtUtils;

/**
 * Tree refresher that also refreshes the owning panel.
 */
class TreeRefreshViewer extends AbstractTreeRefresher
{
  final ConnectionManagerPanel owner;

  TreeRefreshViewer(ConnectionManagerPanel owner, TreeViewer viewer, LabeledTextField filter, ConnectionType connectionPanelType)
  {
    super(viewer, filter, connectionPanelType);
    this.owner = owner;
  }

  @Override
  public void refreshItems(List items)
  {
    // Redraw stays off for the whole update, so the tree does not repaint between the node and
    // column steps.
    SwtUtils.runWithoutRedraw(viewer.getControl(), () -> {
      viewer.getTree().setRedraw(false);
      refreshNodes(items, viewer);
      refreshColumns();
      viewer.getTree().setRedraw(true);
    });
  }

  @Override
  public void refresh()
  {
    super.refresh();
    owner.refreshPanel();
  }
}
