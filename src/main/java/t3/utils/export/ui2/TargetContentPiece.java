package t3.utils.export.ui2;

/**
 * Describes the target connection of the JSON import for the target selector, reading the tab's
 * field on every call. Each source row names its own database and collection, so the target is
 * the connection alone.
 */
class TargetContentPiece implements t3.utils.export.ContentPiece {
    final JsonImportTab tab;

    TargetContentPiece(JsonImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getTargetName() {
        return tab.targetConnection == null ? null : tab.targetConnection.getConfig().getName();
    }

    @Override
    public String getAliasName() {
        // Shown only until a connection is chosen.
        return tab.targetConnection == null ? "Select target connection" : null;
    }

    @Override
    public boolean isDisabled() {
        // Disabled only when the read-only lock feature is on and the connection is read-only.
        return tab.targetConnection != null
                && app.utils.AppInfo.hasFeature(app.utils.Feature.READ_ONLY_LOCK)
                && tab.targetConnection.getConfig().isReadOnly();
    }
}
