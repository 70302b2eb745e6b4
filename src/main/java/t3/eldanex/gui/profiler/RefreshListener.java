package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;

/**
 * Disables the panel's controls and refreshes the panel when selected.
 */
class RefreshListener extends SelectionAdapter {

  final DocumentsPanel panel;

  RefreshListener(DocumentsPanel panel) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {

    // Without the feature the click is ignored and the controls stay enabled.
    if (!AppInfo.checkFeature(this.panel.parent.getShell(), Feature.QUERY_PROFILER)) {
      return;
    }

    // Disable the panel's controls
    this.panel.disableControls();
    this.panel.refresh();
  }
}
