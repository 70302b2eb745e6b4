/*
 * Copies a control's text to the clipboard when the widget it listens to is selected, reading the
 * text at that moment from either a Label or a PathTextField.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.ClipboardUtil;

class CopyTextSelectionListener
  extends SelectionAdapter
{
  final Control control;

  CopyTextSelectionListener(Control control)
  {
    this.control = control;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // The type checks run in order, and a control matching neither type makes the selection do
    // nothing, with no copy and no error.
    if ((this.control instanceof Label)) {
      Label label = (Label)this.control;
      ClipboardUtil.copy(label.getText());
    } else if ((this.control instanceof PathTextField)) {
      PathTextField text = (PathTextField)this.control;
      ClipboardUtil.copy(text.getText());
    }
  }
}
