package app.utils.sqlexport;

/**
 * A reason why units of a migration to SQL can't run, for a message box (title) and a list
 * (description).
 */
public class ValidationMessage {
    public final String title;
    public final String description;

    ValidationMessage(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
