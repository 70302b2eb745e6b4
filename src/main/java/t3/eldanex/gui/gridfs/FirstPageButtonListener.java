/*
 * Jumps the view back to its first page by ending any edit, writing a skip of 0 into the skip
 * field and reloading.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FirstPageButtonListener extends SelectionAdapter
{
    final GridFsView view;

    FirstPageButtonListener(final GridFsView view)
    {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        view.finishEditing();

        view.skipText.setText("0");

        view.reload();
    }
}
