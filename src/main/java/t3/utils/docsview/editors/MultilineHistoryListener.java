/*
 * Keeps the dialog's history options in step with the add-to-history check box. Each selection
 * writes the button's current state into the context's add-to-history flag.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class MultilineHistoryListener extends SelectionAdapter {
                
    final MultilineEditorDialog dialog;
    final Button button;
    
    MultilineHistoryListener(MultilineEditorDialog dialog, Button button) {
      super();
      this.dialog = dialog;
      this.button = button;
    }
                
    @Override
    public void widgetSelected(SelectionEvent e) {
      this.dialog.context.setAddToHistory(this.button.getSelection());
    }
                  
  }
