/*
 * Fixed set of preference categories, each carrying a category name and a display string. The
 * category name serves as link text on overview pages and, lowercased, as the search keyword in
 * the preference tree. It also picks out the JDBC drivers and collection history categories for
 * special handling.
 */
package t3.utils.gui.license.profile;

public enum PreferenceCategory implements CategoryDescriptor {

    PROFILE_AND_LICENSE("Profile and license"),
    APPEARANCE_AND_BEHAVIOR("Appearance and behavior", "Appearance and behavior"),
    APPEARANCE("Appearance"),
    NOTIFICATIONS("Notifications"),
    COLORS("Colors"),
    JSON_VIEW_EDITORS("JSON view/Editors"),
    TABLE_VIEW("Table view"),
    TREE_VIEW("Tree view"),
    TOOLS("Tools"),
    INTELLISHELL("IntelliShell"),
    BEHAVIOR("Behavior"),
    AIHELPER("AI Helper"),
    EXPORT("Export"),
    VISUAL_QUERY_BUILDER("Visual query builder"),
    MIGRATION("Migration"),
    EXTERNAL_TOOLS("External tools"),
    MONGODB_TOOLS("MongoDB tools"),
    JDBC_DRIVERS("JDBC drivers"),
    TEAM_SHARING("Team Sharing"),
    COLLECTION_HISTORY("Collection History"),
    BACKGROUND_OPERATIONS("Background operations"),
    KEYMAP("Keymap"),
    ONLINE("Online"),
    ADVANCED_SETTINGS("Advanced settings"),
    NETWORK("Network"),
    SECURITY("Security"),
    LEGACY_UUID("Legacy UUID"),
    SSH("SSH Profiles");

    private final String categoryName;
    private final String displayString;

    /**
     * The one-argument form uses the name as the display string; only APPEARANCE_AND_BEHAVIOR uses
     * the two-argument form, and here with equal values.
     */
    PreferenceCategory(String categoryName) {
        this.categoryName = categoryName;
        this.displayString = categoryName; // Default to the same as the name
    }

    PreferenceCategory(String categoryName, String displayName) {
        this.categoryName = categoryName;
        this.displayString = displayName;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public String getDisplayString() {
        return displayString;
    }

}
