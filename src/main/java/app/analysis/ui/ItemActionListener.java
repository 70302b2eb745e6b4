/*
 * Menu action that opens the summary bar's comment editor for the item captured when the menu was
 * built; the item must be a FieldNode or the cast throws ClassCastException.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.analysis.FieldNode;

class ItemActionListener extends SelectionAdapter {
   final ResultMenuBuilder parent;
   final Object item;

   ItemActionListener(ResultMenuBuilder parent, Object item) {
      this.parent = parent;
      this.item = item;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.parent.panel.summaryBar.editComment((FieldNode)this.item);
   }
}
