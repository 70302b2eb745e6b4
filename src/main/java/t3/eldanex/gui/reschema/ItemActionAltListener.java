package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemActionAltListener extends SelectionAdapter
{ final ReschemaEditor owner;
  ItemActionAltListener(ReschemaEditor owner)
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
