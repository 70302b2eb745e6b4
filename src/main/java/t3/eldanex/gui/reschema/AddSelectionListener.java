/*
 * Calls addTargetField on the editor given at construction each time its widget is selected. The
 * event contents are ignored.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSelectionListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    AddSelectionListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.addTargetField();
    }
}
