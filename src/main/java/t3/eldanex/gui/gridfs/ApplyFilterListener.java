/*
 * Forwards a selection event from whatever widget it is attached to straight to the view's
 * applyFilter, doing nothing else.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyFilterListener extends SelectionAdapter
{
    final GridFsView view;

    ApplyFilterListener(final GridFsView view)
    {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        view.applyFilter();
    }
}
