/*
 * Add and remove actions for the source table: adding picks a SQL connection if needed, then lets
 * the user choose one table and stores its catalog, schema and name in the owning tab; removing
 * clears the source.
 */
package t3.utils.export.sqlimport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;

import t3.eldanex.gui.migration2.TableChooserDialog;
import t3.veltavio.metadata.SelectedTable;
import t3.utils.export.ui3.ColumnActions;

class SourceTableActions implements ColumnActions
{
    final SqlImportTab2 owner;

    SourceTableActions( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public void onAdd()
    {
        if( owner.sqlConnection == null )
        {
            owner.pickSqlConnection();
        }

        // Checked again because pickSqlConnection may leave no connection set.
        if( owner.sqlConnection != null )
        {
            TableChooserDialog chooser = new TableChooserDialog( owner.getShell(), owner.sqlConnection, false );
            chooser.setMessage( "Select the table to import" );

            if( chooser.open() == Window.OK )
            {
                SelectedTable table = chooser.getSelectedTable();
                if( table == null )
                {
                    return;
                }

                // A blank catalog or schema becomes null, so "  " gives null; the table name is
                // passed as it is.
                owner.setSourceLocation(
                        StringUtils.trimToNull( table.getCatalog() ),
                        StringUtils.trimToNull( table.getSchema() ),
                        table.getName() );
            }

            owner.markChanged();
        }
    }

    @Override
    public void onRemove()
    {
        owner.clearSource();
    }
}
