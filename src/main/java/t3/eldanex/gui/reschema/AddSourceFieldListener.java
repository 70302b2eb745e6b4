package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSourceFieldListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    AddSourceFieldListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    /**
     * Selection runs addSourceField on the editor, which adds a custom field to the source; the
     * event is ignored.
     */
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        controller.addSourceField();
    }
}
