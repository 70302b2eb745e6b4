/*
 * On selection, ends any edit in progress in the view and then calls its applyFilter, so the
 * filter runs after editing is finished.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndApplyListener extends SelectionAdapter
{
    final GridFsView view;

    ResetAndApplyListener(final GridFsView view)
    {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        view.finishEditing();

        view.applyFilter();
    }
}
