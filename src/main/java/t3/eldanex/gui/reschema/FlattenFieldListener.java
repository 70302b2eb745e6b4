/*
 * Passes any selection on its widget to the owning editor's flattenSelectedField method and keeps
 * no state of its own.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlattenFieldListener extends SelectionAdapter
{ final ReschemaEditor owner;
  FlattenFieldListener(ReschemaEditor owner)
  { super();
    this.owner = owner;
  }
  public void widgetSelected(SelectionEvent e)
  { owner.flattenSelectedField();
  }
}
