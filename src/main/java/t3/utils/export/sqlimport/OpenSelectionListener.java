package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectionListener extends SelectionAdapter
{
    final SqlImportTab2 owner;

    OpenSelectionListener( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // Does the reverse of the listeners that call collapsePreview.
        owner.restorePreview();
    }
}
