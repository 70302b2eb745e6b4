/*
 * Each selection on its widget calls the editor's relateCollections. The event contents are
 * ignored, so any selection triggers it.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener2 extends SelectionAdapter
{
    final ReschemaEditor controller;

    RefreshSelectionListener2(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.relateCollections();
    }
}
