/*
 * Menu action that explores the collection for the item captured when the menu was built; the item
 * must be a DocumentField or the cast throws ClassCastException.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.analysis.DocumentField;

class SelectItemListener extends SelectionAdapter {
   final ResultMenuBuilder parent;
   final Object item;

   SelectItemListener(ResultMenuBuilder parent, Object item) {
      this.parent = parent;
      this.item = item;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.parent.panel.exploreCollection((DocumentField)this.item);
   }
}
