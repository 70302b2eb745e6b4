/*
 * Selection listener that binds a button to a DisplayModeSetter. It keeps no state apart from the
 * owner passed at construction.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Every selection switches the owner to the LabelMode.FIELD display mode.
 */
class FieldButtonListener extends SelectionAdapter {
                
    final DisplayModeSetter owner;
                
    FieldButtonListener(DisplayModeSetter owner) {
      super();
      this.owner = owner;
    }
                
    @Override
    public void widgetSelected(SelectionEvent e) {
      owner.setLabelMode(LabelMode.FIELD);
    }
                  
  }
