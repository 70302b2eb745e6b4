/*
 * Opens the data masking editor from a button, but only once a SQL connection and a non-blank
 * source table name are set; otherwise it shows an error dialog asking for a source table and does
 * nothing else.
 */
package t3.utils.export.sqlimport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class SourceMaskingListener extends SelectionAdapter
{
    final SqlImportTab2 owner;

    SourceMaskingListener( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        if( owner.sqlConnection == null
                || StringUtils.isBlank( owner.importUnit.getSourceTableName() ) )
        {
            DialogUtils.showError( owner.getShell(), "SQL Import - Data Masking", "Please select a source table first" );
            return;
        }

        owner.openMaskingEditor();
    }
}
