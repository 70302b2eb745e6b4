/*
 * Any selection on its widget sets the start page's single field to false; this listener never
 * sets it back to true.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MergeTwoCollectionsListener extends SelectionAdapter
{ final StartPage startPage;
  MergeTwoCollectionsListener(StartPage startPage)
  { super();
    this.startPage = startPage;
  }
  public void widgetSelected(SelectionEvent e)
  { startPage.single = false;
  }
}
