/*
 * Each selection on its widget makes the editor change the source of the chosen field. Nothing is
 * read from the event itself.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChangeFieldSourceListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    ChangeFieldSourceListener(ReschemaEditor controller)
    {
        super();
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.changeFieldSource();
    }
}
