package t3.utils.export.gui.wizard.options;

/**
 * The title and description of one choice of a wizard page.
 */
public class ExportOption {
    private final String title;
    private final String description;

    public ExportOption(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
