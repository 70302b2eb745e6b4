/*
 * Maps the connection tree's actions onto the owning tab: switching opens the SQL connection
 * picker, and disconnecting resets the whole import.
 */
package t3.utils.export.sqlimport;

import t3.utils.export.ui3.TreeActions;

class SqlConnectionActions implements TreeActions
{
    final SqlImportTab2 owner;

    SqlConnectionActions( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public void onSwitch()
    {
        owner.pickSqlConnection();
    }

    @Override
    public void onDisconnect()
    {
        owner.resetImport();
    }

}
