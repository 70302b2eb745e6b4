package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameFieldListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    RenameFieldListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    /**
     * Selection runs renameSelected on the editor; the event is ignored.
     */
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        controller.renameSelected();
    }
}
