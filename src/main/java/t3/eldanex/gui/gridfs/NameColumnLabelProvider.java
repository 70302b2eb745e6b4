/*
 * Column label provider that renders a GridFS file's filename using the view's formatter.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import com.mongodb.client.gridfs.model.GridFSFile;

class NameColumnLabelProvider extends ColumnLabelProvider
{
    final GridFsView view;

    NameColumnLabelProvider(final GridFsView view)
    {
        this.view = view;
    }

    @Override
    public String getText(final Object element)
    {
        // Rows that are not GridFSFile instances, null included, show an empty string instead of
        // reaching the cast.
        if(!(element instanceof GridFSFile))
            return "";

        final String name = ((GridFSFile) element).getFilename();

        return view.formatter.format(name);
    }
}
