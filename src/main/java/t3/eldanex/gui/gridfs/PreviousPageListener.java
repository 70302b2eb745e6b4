/*
 * Moves the view to its previous page on selection, calling previousPage without first ending any
 * edit.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviousPageListener extends SelectionAdapter
{
    final GridFsView view;

    PreviousPageListener(final GridFsView view)
    {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        view.previousPage();
    }
}
