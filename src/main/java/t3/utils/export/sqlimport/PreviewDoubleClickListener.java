package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PreviewDoubleClickListener extends MouseAdapter
{
    final SqlImportTab2 owner;

    PreviewDoubleClickListener( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick( MouseEvent e )
    {
        // Double-click collapses the preview, as EditDoubleClickListener and ViewSelectionListener
        // also do.
        owner.collapsePreview();
    }
}
