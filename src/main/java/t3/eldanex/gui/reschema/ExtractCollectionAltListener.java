/*
 * Holds a reference to the owning editor so that a selection on its widget can start the editor's
 * linkNewCollection action; it keeps no other state.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExtractCollectionAltListener extends SelectionAdapter
{ final ReschemaEditor owner;
  ExtractCollectionAltListener(ReschemaEditor owner)
  { super();
    this.owner = owner;
  }
  /**
   * Any selection calls linkNewCollection, the same as ExtractCollectionListener.
   */
  public void widgetSelected(SelectionEvent e)
  { owner.linkNewCollection();
  }
}
