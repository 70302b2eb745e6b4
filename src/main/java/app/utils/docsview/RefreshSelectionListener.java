/*
 * Selection handler that reloads the view by calling its refresh method whenever the control is
 * selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
  final DocsView view;

  RefreshSelectionListener(DocsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.refresh();
  }
}
