/*
 * Removes the selected units by reaching the page through the page field of the context-menu
 * listener that owns it.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveUnitsListener extends SelectionAdapter
{
    final ContextMenuListener holder;

    RemoveUnitsListener(ContextMenuListener holder)
    {
        super();
        this.holder = holder;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        holder.page.removeSelectedUnits();
    }
}
