package t3.utils.export.tree;

/**
 * A row could not be turned into a document; the row is skipped and an empty document stands in
 * for it.
 */
public class ExportWarning extends Exception {
    private static final long serialVersionUID = 1L;

    public ExportWarning(String message) {
        super(message);
    }
}
