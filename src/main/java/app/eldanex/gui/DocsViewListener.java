/*
 * Switches the current view's docs view to the mode this listener was built with, so each mode
 * gets its own instance. A view without a docs view is left untouched.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewMode;

class DocsViewListener extends SelectionAdapter {

  final MainController host;
  final DocsViewMode docs;

  DocsViewListener(MainController host, DocsViewMode docs) {
    super();
    this.host = host;
    this.docs = docs;
  }

  public void widgetSelected(SelectionEvent e) {

    DocsView dv = host.appWindow.getDocsView(host.currentView);

    if(dv != null) {
      dv.setMode(docs);
    }

  }
}
