package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardSelectionListener extends SelectionAdapter
{
    final ContextMenuListener holder;

    ForwardSelectionListener(ContextMenuListener holder)
    {
        super();
        this.holder = holder;
    }

    /**
     * Reaches the page through the context menu listener and removes all selected units.
     */
    @Override
    public void widgetSelected(SelectionEvent event)
    {
        holder.page.removeSelectedUnits();
    }
}
