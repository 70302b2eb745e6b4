package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveSelectionListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    SaveSelectionListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    /**
     * Selection calls undo on the editor.
     */
    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.undo();
    }
}
