package t3.utils.export.strategy;

/**
 * What happens to a value that cannot be converted to its field's type.
 */
public enum BadFieldStrategy {
    NULL("Store null"),
    SKIP("Leave the field out"),
    FAIL("Stop with an error");

    private final String description;

    BadFieldStrategy(String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }
}
