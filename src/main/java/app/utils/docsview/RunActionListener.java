/*
 * Selection handler that delegates to the tree model's runAction, so the action logic stays in the
 * panel.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {
  final DocsTreeModel panel;

  RunActionListener(DocsTreeModel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    panel.runAction();
  }
}
