/*
 * Each selection on its widget calls the editor's changeFieldType. The event's contents play no
 * part in what happens.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChangeFieldTypeListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    ChangeFieldTypeListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.changeFieldType();
    }
}
