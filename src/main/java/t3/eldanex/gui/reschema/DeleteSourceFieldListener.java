/*
 * Each selection on its widget makes the editor delete the chosen source field. Nothing is read
 * from the event itself.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSourceFieldListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    DeleteSourceFieldListener(ReschemaEditor controller)
    {
        super();
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.deleteSourceField();
    }
}
