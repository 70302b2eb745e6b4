/*
 * Moves the view to its next page on selection, calling nextPage directly without ending any edit
 * first.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NextPageListener extends SelectionAdapter
{
    final GridFsView view;

    NextPageListener(final GridFsView view)
    {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        view.nextPage();
    }
}
