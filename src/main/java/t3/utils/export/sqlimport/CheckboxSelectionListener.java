/*
 * Copies the checkbox's state into the import unit's row-to-document option for sub-documents,
 * then refreshes the tab's field list and marks the configuration changed, in that order.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxSelectionListener extends SelectionAdapter
{
    final SqlImportTab2 owner;
    final Button checkbox;

    CheckboxSelectionListener( SqlImportTab2 owner, Button checkbox )
    {
        this.owner = owner;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.importUnit.getRowToDocumentOptions().setAllowSubDocuments( checkbox.getSelection() );
        owner.refreshFieldList();
        owner.markChanged();
    }
}
