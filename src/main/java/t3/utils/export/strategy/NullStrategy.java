package t3.utils.export.strategy;

/**
 * What a SQL NULL becomes in the migrated document.
 */
public enum NullStrategy {
    NULL("Store as null"),
    OMIT("Leave the field out");

    private final String description;

    NullStrategy(String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }
}
