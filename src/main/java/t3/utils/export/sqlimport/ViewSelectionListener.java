package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewSelectionListener extends SelectionAdapter
{
    final SqlImportTab2 owner;

    ViewSelectionListener( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // Selection collapses the preview, like the double-click listeners that do the same.
        owner.collapsePreview();
    }
}
