/*
 * Holds a reference to the owning editor so that a selection on its widget can start the editor's
 * linkNewCollection action; it keeps no other state.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExtractCollectionListener extends SelectionAdapter
{ final ReschemaEditor owner;
  ExtractCollectionListener(ReschemaEditor owner)
  { super();
    this.owner = owner;
  }
  /**
   * Any selection calls linkNewCollection, the same as ExtractCollectionAltListener.
   */
  public void widgetSelected(SelectionEvent e)
  { owner.linkNewCollection();
  }
}
