/*
 * Each selection on its widget calls the editor's undo. The event's contents are never read.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndoListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    UndoListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.undo();
    }
}
