/*
 * Passes every selection event on its widget to the owning editor's editSelection method and keeps
 * no other state.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseActionListener extends SelectionAdapter
{ final ReschemaEditor owner;
  CollapseActionListener(ReschemaEditor owner)
  { super();
    this.owner = owner;
  }
  public void widgetSelected(SelectionEvent e)
  { owner.editSelection();
  }
}
