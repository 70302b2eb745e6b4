/*
 * Mouse listener that hands any double-click to the owning tab's collapsePreview; it ignores the
 * event's details and keeps only a reference to the tab.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class EditDoubleClickListener extends MouseAdapter
{
    final SqlImportTab2 owner;

    EditDoubleClickListener( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick( MouseEvent e )
    {
        // Double-click collapses the preview, the same action as PreviewDoubleClickListener.
        owner.collapsePreview();
    }
}
