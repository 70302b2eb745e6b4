package t3.utils.export.tree;

public class ErrorPanel extends ExportException {

    /**
     * The message is kept unchanged, unlike EmptyDocumentException, which adds a prefix.
     */
    public ErrorPanel(String message, Throwable rootCause) {
        super(message, rootCause);
    }

}
