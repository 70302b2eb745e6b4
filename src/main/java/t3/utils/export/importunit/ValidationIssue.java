/*
 * Immutable title and description pair for one problem reported by a validation pass.
 */
package t3.utils.export.importunit;

public class ValidationIssue {
    public final String title;
    public final String description;

    public ValidationIssue(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
