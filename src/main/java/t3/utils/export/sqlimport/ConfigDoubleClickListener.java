/*
 * Restores the collapsed preview when the user double-clicks the widget it is attached to, handing
 * all the work to the owning tab.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ConfigDoubleClickListener extends MouseAdapter
{
    final SqlImportTab2 owner;

    ConfigDoubleClickListener( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick( MouseEvent e )
    {
        owner.restorePreview();
    }
}
