/*
 * Selection handler that selects every node in the results' tree view, passing true to selectAll.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectAllListener extends SelectionAdapter {
  final DocsView view;

  SelectAllListener(DocsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.results.getTreeView().selectAll(true);
  }
}
