/*
 * Column label provider that shows a GridFS file's id through the view's formatter.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import com.mongodb.client.gridfs.model.GridFSFile;

class IdColumnLabelProvider extends ColumnLabelProvider
{
    final GridFsView view;

    IdColumnLabelProvider(final GridFsView view)
    {
        this.view = view;
    }

    @Override
    public String getText(final Object element)
    {
        // Any element other than a GridFSFile, null included, gets an empty label.
        if(!(element instanceof GridFSFile))
            return "";

        return view.formatter.format(((GridFSFile) element).getId());
    }

}
