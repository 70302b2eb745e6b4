/*
 * Passes any selection on its widget to the owning editor's moveFieldDown method and keeps no
 * state of its own.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionListener extends SelectionAdapter
{ final ReschemaEditor owner;
  ToolbarSelectionListener(ReschemaEditor owner)
  { super();
    this.owner = owner;
  }
  public void widgetSelected(SelectionEvent e)
  { owner.moveFieldDown();
  }
}
