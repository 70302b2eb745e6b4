/*
 * Copies the CLabel's text to the clipboard through ClipboardUtil on each selection; the text is
 * read when the selection happens, so later label changes are picked up.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtil;

class CopyLabelTextListener
  extends SelectionAdapter
{
  final CLabel label;

  CopyLabelTextListener(CLabel label)
  {
    this.label = label;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    ClipboardUtil.copy(this.label.getText());
  }
}
