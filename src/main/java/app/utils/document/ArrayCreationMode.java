package app.utils.document;

/**
 * How an import builds arrays from the columns of a row (the SQL import's "Array creation" choice).
 */
public enum ArrayCreationMode {
    EXACT("Exactly as the column names give them");

    private final String description;

    ArrayCreationMode(String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }

    /** The text of the help icon beside the choice. */
    public static String getHelpText() {
        return "How arrays are built from columns whose names give array positions (e.g. tags.0, tags.1).";
    }
}
