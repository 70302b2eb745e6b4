/*
 * Maps the sort combo's selected index to the view's sort field, then reloads if the view has a
 * GridFS open.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.gridfs.GridFsSortField;

class SortOrderListener extends SelectionAdapter
{
    final Combo combo;

    final GridFsView view;

    SortOrderListener(final GridFsView view, Combo combo)
    {
        this.view = view;
	this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        view.finishEditing();

        // Index 0 clears the sort to null and 1 to 4 pick name, size, id and upload date; any
        // other index, such as -1 with nothing selected, leaves the field unchanged.
        switch(combo.getSelectionIndex()) {
	case 0:
		view.sortField = null;
		break;
	case 1:
		view.sortField = GridFsSortField.NAME;
		break;
	case 2:
		view.sortField = GridFsSortField.SIZE;
		break;
	case 3:
		view.sortField = GridFsSortField.ID;
		break;
	case 4:
		view.sortField = GridFsSortField.UPLOAD_DATE;
		break;
	}

        // Reloading is skipped while getGridFs returns null; the chosen field is still kept.
        if(view.getGridFs() != null) {
            view.reload();
        }
    }
}
