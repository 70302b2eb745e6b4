/*
 * On a selection, asks the editor's mergeSourceWidget to resize its label, but only when the
 * selected logTabs tab has the editor itself as its control. The null check comes first, so equals
 * is never called on null.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectedOwnerRefreshListener extends SelectionAdapter
{ final ReschemaEditor owner;
  SelectedOwnerRefreshListener(ReschemaEditor owner)
  { super();
    this.owner = owner;
  }
  public void widgetSelected(SelectionEvent e)
  { if ( owner.logTabs.getSelection().getControl() != null
      && owner.logTabs.getSelection().getControl().equals(owner)
       )
    owner.mergeSourceWidget.requestLabelResize();
  }
}
