package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditUnitListener extends SelectionAdapter
{
    final ReschemaTab page;

    EditUnitListener(ReschemaTab page)
    {
        this.page = page;
    }

    /**
     * Opens the units selected in the overview for editing.
     */
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        page.editSelectedUnits();
    }
}
