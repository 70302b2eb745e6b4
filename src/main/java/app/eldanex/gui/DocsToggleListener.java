/*
 * Toggles the current view's document tree. Expanding wins when the field context allows both
 * expanding and collapsing. Nothing happens when the current view has no docs view, or when
 * neither action is allowed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsView;
import app.utils.docsview.FieldContext;

class DocsToggleListener extends SelectionAdapter {

  final MainController host;

  DocsToggleListener(MainController host) {
    super();
    this.host = host;
  }

  public void widgetSelected(SelectionEvent e) {
    DocsView dv = host.appWindow.getDocsView(host.currentView);

    if(dv != null) {

      FieldContext fc = dv.getFieldContext();

      if(fc.canExpand()) {

        dv.expand();
      } else if (fc.canCollapse()){

        dv.collapse();
      }
    }

  }
}
