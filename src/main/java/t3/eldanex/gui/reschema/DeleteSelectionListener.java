package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectionListener extends SelectionAdapter
{
    final ReschemaEditor controller;

    DeleteSelectionListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    /**
     * Selection calls changeFieldType on the editor.
     */
    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.changeFieldType();
    }
}
