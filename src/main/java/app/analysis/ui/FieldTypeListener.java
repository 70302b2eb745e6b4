package app.analysis.ui;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.analysis.FieldNode;

/**
 * Explores the documents in which the bound node occurs: a field, one of its types, an array or
 * a type of the array's elements.
 */
class FieldTypeListener extends SelectionAdapter {
   final ResultMenuBuilder parent;
   final Object item;

   FieldTypeListener(ResultMenuBuilder parent, Object item) {
      this.parent = parent;
      this.item = item;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.parent.panel.exploreNode((FieldNode)this.item, Optional.empty());
   }
}
