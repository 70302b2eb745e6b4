/*
 * Passes any selection on its widget to the owning editor's embedIntoPrevious, the same call
 * EmbedIntoPreviousAltListener makes; it keeps no state.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmbedIntoPreviousListener extends SelectionAdapter
{ final ReschemaEditor owner;
  EmbedIntoPreviousListener(ReschemaEditor owner)
  { super();
    this.owner = owner;
  }
  public void widgetSelected(SelectionEvent e)
  { owner.embedIntoPrevious();
  }
}
