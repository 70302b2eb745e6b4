/*
 * Each selection on its widget calls the editor's moveFieldUp. The event's contents are not used.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveFieldUpListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    MoveFieldUpListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.moveFieldUp();
    }
}
