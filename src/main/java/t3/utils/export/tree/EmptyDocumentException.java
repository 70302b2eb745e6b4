/*
 * Export error whose message puts "Empty document, error: " before the reason.
 */
package t3.utils.export.tree;

public class EmptyDocumentException extends ExportException {

    public EmptyDocumentException(String reason, Throwable root) {
        super("Empty document, error: " + reason, root);
    }

}
