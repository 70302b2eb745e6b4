/*
 * Export error for a failed field conversion, passing message and cause through unchanged.
 */
package t3.utils.export.tree;

public class FieldConversionException extends ExportException {

    public FieldConversionException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

}
