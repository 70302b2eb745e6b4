/*
 * Drives the group-by table of the profiler tab and reports back to the shared QueryProfilerTab.
 * Selecting a row hands the document to onDocumentChanged and is never refused. Finished or failed
 * operations re-enable the tab's controls. A query error disables the controls and reloads through
 * refreshData, leaving the later finish or failure callback to enable them again.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.DocumentQuery;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;

/**
 * {@link DocumentsPanel} for the group-by table. Re-enables the tab's controls
 * when loading ends.
 */
class GroupByPanel extends DocumentsPanel {

  final QueryProfilerTab view;

  GroupByPanel(
      QueryProfilerTab view,
      Composite parent,
      OpenConnection connection3,
      ProfilerTable tableName) {
    super(parent, connection3, tableName);
    this.view = view;
  }

  @Override
  public boolean canSelect(RootNode root) {
    view.onDocumentChanged(root);
    return true;
  }

  @Override
  public void onOperationFinished() {
    super.onOperationFinished();
    view.setControlsEnabled(true);
  }

  @Override
  public void onOperationFailed(String taskName, Throwable cause) {
    super.onOperationFailed(taskName, cause);
    view.setControlsEnabled(true);
  }

  @Override
  public void onQueryError(DocumentQuery query, Throwable cause) {

    // When the feature check fails, nothing reloads and the controls keep their current state.
    if (!AppInfo.checkFeature(this.view.getShell(), Feature.QUERY_PROFILER)) {
      return;
    }

    view.setControlsEnabled(false);
    view.refreshData(false);
  }
}
