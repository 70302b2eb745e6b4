/*
 * Forwards every selection event on the widget it is registered with to the panel's toggle method
 * and ignores the event's details.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener
  extends SelectionAdapter
{
  final CheckboxField panel;

  ActionSelectionListener(CheckboxField panel)
  {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    this.panel.toggle();
  }
}
