/*
 * On double-click, asks the owning tab to restore the preview; the event details are not used, so
 * any double-click on the widget counts.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ExportDoubleClickListener extends MouseAdapter
{
    final SqlImportTab2 owner;

    ExportDoubleClickListener( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick( MouseEvent e )
    {
        owner.restorePreview();
    }
}
