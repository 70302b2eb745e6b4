package t3.eldanex.gui.bookmarks;

import t3.utils.gui.images.IconName;

/**
 * The kinds of saved-query items as the bookmark dialogs show them: the folder kinds and the four
 * query kinds, each with its description and icon.
 */
public enum QueryItemType {
    FOLDER("Folder", IconName.OpenConnectionsTreeFolder),
    LOCAL_FOLDER("Local folder", IconName.LocalFolder),
    SHARED_FOLDER("Shared folder", IconName.TeamSharingFolder),
    COLLECTION("Query", IconName.QueryBookmark),
    SCRIPT("IntelliShell script", IconName.IntelliShellTreeIcon),
    SQL("SQL query", IconName.SQLQuery),
    AGGREGATION("Aggregation query", IconName.AggregationQuery);

    private final String description;
    private final IconName iconType;

    QueryItemType(String description, IconName iconType) {
        this.description = description;
        this.iconType = iconType;
    }

    public String getDescription() {
        return description;
    }

    public IconName getIconType() {
        return iconType;
    }
}
