/*
 * Each selection of the button calls refresh on the owning DocsView; the event's details are
 * ignored.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshButtonListener extends SelectionAdapter {
    
    final DocsView owner;
                
    RefreshButtonListener(DocsView owner) {
      super();
      this.owner = owner;
    }
                
    @Override
    public void widgetSelected(SelectionEvent e) {      
      owner.refresh();
    }
  }
