/*
 * Advances the view one page, first calling finishEditing so any edit in progress is ended before
 * nextPage runs.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NextPageButtonListener extends SelectionAdapter
{
    final GridFsView view;

    NextPageButtonListener(final GridFsView view)
    {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        view.finishEditing();

        view.nextPage();
    }
}
