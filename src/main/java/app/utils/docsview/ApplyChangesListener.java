/*
 * Forwards a button press to the owning view's commitEdits, so pending edits are applied when the
 * control is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyChangesListener extends SelectionAdapter {
  final DocsView view;

  ApplyChangesListener(DocsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.commitEdits();
  }
}
