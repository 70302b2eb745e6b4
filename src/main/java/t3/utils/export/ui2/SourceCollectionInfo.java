/*
 * Describes the collection import tab's chosen source as a content piece, reading the tab's fields
 * on each call rather than copying them. While connection, database or collection is unset, the
 * names come back null, the alias prompts to select a source collection, and the piece is never
 * disabled.
 */
package t3.utils.export.ui2;

class SourceCollectionInfo implements t3.utils.export.ContentPiece {
    final CollectionImportTab tab;

    SourceCollectionInfo(CollectionImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getDisplayName() {
        return tab.buildImportUnit().describe();
    }

    @Override
    public String getTargetName() {
        return isIncomplete() ? null : tab.sourceConnection.getConfig().getName();
    }

    @Override
    public String getDatabaseName() {
        return isIncomplete() ? null : tab.sourceDatabase;
    }

    @Override
    public String getCollectionName() {
        return isIncomplete() ? null : tab.sourceCollection;
    }

    @Override
    public String getStyledDatabaseName() {
        return getConnectionLabel(tab.sourceConnection);
    }

    @Override
    public String getStyledCollectionName() {
        return getFullPathLabel(tab.sourceConnection);
    }

    @Override
    public String getAliasName() {
        return (isIncomplete()) ? "Select source collection" : null;
    }

    @Override
    public boolean isDisabled() {
        if (isIncomplete()) {
            return false;
        }
        // Disabled only when the read-only lock feature is on and the source connection's config
        // is marked read-only.
        return app.utils.AppInfo.hasFeature(app.utils.Feature.READ_ONLY_LOCK) && tab.sourceConnection.getConfig().isReadOnly();
    }

    private boolean isIncomplete() {
        return tab.sourceConnection == null || tab.sourceDatabase == null || tab.sourceCollection == null;
    }
}
