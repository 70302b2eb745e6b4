/*
 * Each selection on its widget calls the editor's unwindField. The event's details are not used.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnwindFieldListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    UnwindFieldListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        controller.unwindField();
    }
}
