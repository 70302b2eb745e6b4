/*
 * On a tree selection, shows the details of the first selected item in the summary bar. Each
 * item's data must be a FieldNode, or the cast throws ClassCastException; a null or empty
 * selection does nothing.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import t3.f.analysis.FieldNode;

class TreeSelectionListener extends SelectionAdapter {
   final QueryResultPanel page;

   TreeSelectionListener(QueryResultPanel page) {
      this.page = page;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      TreeItem[] items = this.page.resultTree.getSelection();
      if (items != null && items.length > 0) {
         this.page.summaryBar.showDetails((FieldNode)items[0].getData());
      }

   }
}
