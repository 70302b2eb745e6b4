package t3.utils.export.tree;

/**
 * Checked failure while turning source rows into documents; the subclasses tell the kind.
 */
public class ExportException extends Exception {

    public ExportException(String message, Throwable rootCause) {
        super(message, rootCause);
    }
}
