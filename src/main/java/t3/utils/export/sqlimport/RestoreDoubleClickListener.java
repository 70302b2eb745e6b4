/*
 * Restores the collapsed preview on any double-click on its widget, handing the work entirely to
 * the owning tab's restorePreview.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RestoreDoubleClickListener extends MouseAdapter
{
    final SqlImportTab2 owner;

    RestoreDoubleClickListener( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick( MouseEvent e )
    {
        owner.restorePreview();
    }
}
