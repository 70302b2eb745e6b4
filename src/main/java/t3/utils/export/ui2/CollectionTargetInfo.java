package t3.utils.export.ui2;

/**
 * Describes the target collection of the collection import for the target selector, reading the
 * tab's fields on every call.
 */
class CollectionTargetInfo implements t3.utils.export.ContentPiece {
    final CollectionImportTab tab;

    CollectionTargetInfo(CollectionImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getDisplayName() {
        return tab.buildImportUnit().describe();
    }

    @Override
    public String getTargetName() {
        return isIncomplete() ? null : tab.targetConnection.getConfig().getName();
    }

    @Override
    public String getDatabaseName() {
        return isIncomplete() ? null : tab.targetDatabase;
    }

    @Override
    public String getCollectionName() {
        return isIncomplete() ? null : tab.targetCollection;
    }

    @Override
    public String getStyledDatabaseName() {
        return getConnectionLabel(tab.targetConnection);
    }

    @Override
    public String getStyledCollectionName() {
        return getFullPathLabel(tab.targetConnection);
    }

    @Override
    public String getAliasName() {
        // This placeholder text appears only until connection, database and collection are all
        // chosen.
        return (isIncomplete()) ? "Select target collection" : null;
    }

    @Override
    public boolean isDisabled() {
        // An incomplete target is never reported disabled. A complete one is disabled only when
        // the read-only lock feature is on and the connection is read-only.
        if (isIncomplete()) {
            return false;
        }
        return app.utils.AppInfo.hasFeature(app.utils.Feature.READ_ONLY_LOCK) && tab.targetConnection.getConfig().isReadOnly();
    }

    /**
     * True while any of connection, database or collection is unset. The name getters then return
     * null.
     */
    private boolean isIncomplete() {
        return tab.targetConnection == null || tab.targetDatabase == null || tab.targetCollection == null;
    }
}
