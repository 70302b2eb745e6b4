package t3.utils.gui.preferences.dialog.pages.colors;

/**
 * The kinds of text the JSON view and the editors colour.
 */
public enum ReportWriter {
    KEY("Field names"),
    STRING("Strings"),
    NUMBER("Numbers"),
    BOOLEAN("Booleans"),
    NULL("Null values"),
    DATE("Dates"),
    OBJECT_ID("ObjectIds");

    private final String description;

    ReportWriter(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
