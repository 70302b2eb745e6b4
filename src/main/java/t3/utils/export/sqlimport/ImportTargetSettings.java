/*
 * Describes the import target to the shared export UI through ContentPiece, reading the owning
 * tab's target connection and import unit on every call. While no connection, database or
 * collection is chosen, the name getters return null, the alias text prompts for a target
 * collection, and the piece is never disabled.
 */
package t3.utils.export.sqlimport;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.export.ContentPiece;

class ImportTargetSettings implements ContentPiece
{
    final SqlImportTab2 owner;

    ImportTargetSettings( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public String getDisplayName()
    {
        return owner.importUnit.describe();
    }

    @Override
    public String getTargetName()
    {
        if (isIncomplete())
        {
            return null;
        }

        return owner.targetConnection.getConnection().getName();
    }

    @Override
    public String getDatabaseName()
    {
        if (isIncomplete())
        {
            return null;
        }

        return owner.importUnit.getTargetDatabase();
    }

    @Override
    public String getCollectionName()
    {
        if (isIncomplete())
        {
            return null;
        }

        return owner.importUnit.getTargetCollection();
    }

    @Override
    public String getStyledDatabaseName()
    {
        return getConnectionLabel(owner.targetConnection);
    }

    @Override
    public String getStyledCollectionName()
    {
        return getFullPathLabel(owner.targetConnection);
    }

    @Override
    public String getAliasName()
    {
        if (isIncomplete())
        {
            return "Select target collection";
        }

        return null;
    }

    @Override
    public boolean isDisabled()
    {
        if (isIncomplete())
        {
            return false;
        }

        // Once the target is complete, it is disabled only if the read-only lock feature is on and
        // the chosen connection is read-only.
        return AppInfo.hasFeature( Feature.READ_ONLY_LOCK )
                && owner.targetConnection.getConnection().isReadOnly();
    }

    /**
     * The connection is checked first, so the import unit's database and collection are read only
     * when a connection exists.
     */
    private boolean isIncomplete()
    {
        return ( owner.targetConnection == null
                || ( owner.importUnit.getTargetDatabase() == null
                || owner.importUnit.getTargetCollection() == null ) );
    }
}
