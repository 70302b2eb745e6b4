/*
 * Choices for filtering tree nodes by object type, each pairing a label shown to the user with the
 * keyword matched against a type string.
 */
package t3.utils.export.tree;

public enum TableFilter {
    ALL("All", null),
    TABLE("Tables", "TABLE"),
    VIEW("Views", "VIEW"),
    SYSTEM("System Tables", "SYSTEM");

    private final String displayString;
    private final String filterKeyword;

    TableFilter(String displayString, String filterKeyword) {
        this.displayString = displayString;
        this.filterKeyword = filterKeyword;
    }

    /**
     * SYSTEM matches any type containing its keyword, so a type like "SYSTEM TABLE" counts; the
     * others need an exact, case-sensitive match, and type must not be null.
     */
    public boolean matchesFilter(String type) {
        if (equals(SYSTEM)) {
         return    type.contains(SYSTEM.filterKeyword);
        } else {
            return type.equals(filterKeyword);
        }
    }
    
    public String getDisplayString() {
        return displayString;
    }

    public String getFilterKeyword() {
        return filterKeyword;
    }

    /**
     * Reverse of getDisplayString; any other text, including "All", maps to ALL.
     */
    public static TableFilter fromDisplayString(String text) {
        switch (text) {
            case "Tables":
                return TABLE;
            case "Views":
                return VIEW;
            case "System Tables":
                return SYSTEM;
            default:
                return ALL;
        }
    }
}
