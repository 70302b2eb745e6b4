package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SingleCollectionListener extends SelectionAdapter
{ final StartPage startPage;

  SingleCollectionListener(StartPage startPage)
  { super();
    this.startPage = startPage;
  }

  /**
   * Sets the single flag again when the single-collection option is chosen.
   */
  public void widgetSelected(SelectionEvent e)
  { startPage.single = true;
  }
}
