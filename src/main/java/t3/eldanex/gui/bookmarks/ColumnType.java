/*
 * Names the bookmark table's columns and maps a header text back to a constant name; NAME's text
 * holds a %s that an ItemNames name fills.
 */
package t3.eldanex.gui.bookmarks;

import app.utils.ItemNames;

public enum ColumnType {
    NAME("%s name"),
    STATUS("Status"),
    LAST_MODIFIED("Last modified"),
    LAST_MODIFIED_BY("Last modified by");

    final String description;

    ColumnType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return getDescription(null);
    }

    public String getDescription(ItemNames names) {
        if (names != null) {
            // Only NAME has a %s; for the other constants String.format ignores the extra argument
            // and returns the text unchanged.
            return String.format(description, names.getName());
        }

        return description;
    }

    /**
     * Compares against the unformatted texts, so "Status" gives "STATUS", and any other value,
     * null included, gives "NAME".
     */
    public static String getFromName(String description) {
        if (STATUS.getDescription().equals(description)) {
            return STATUS.toString();
        } else if (LAST_MODIFIED.getDescription().equals(description)) {
            return LAST_MODIFIED.toString();
        } else if (LAST_MODIFIED_BY.getDescription().equals(description)) {
            return LAST_MODIFIED_BY.toString();
        } else {
            return NAME.toString();
        }
    }
}
