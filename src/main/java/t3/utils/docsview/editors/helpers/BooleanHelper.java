/*
 * Reads and writes Boolean values as the words true and false.
 */
package t3.utils.docsview.editors.helpers;

import t3.utils.docsview.editors.ValidationResult;

/**
 * Boolean values, typed as true or false.
 */
public class BooleanHelper extends BinaryEditorDialogBase {

    @Override
    public ValidationResult parse(String text) {
        // The text is trimmed and compared ignoring case, so " TRUE " reads as true. Any other
        // text, empty included, gets the error.
        String t = text.trim();
        if ("true".equalsIgnoreCase(t)) {
            return new ValidationResult(Boolean.TRUE, null);
        }
        if ("false".equalsIgnoreCase(t)) {
            return new ValidationResult(Boolean.FALSE, null);
        }
        return new ValidationResult(null, "Enter true or false");
    }

    @Override
    public String format(Object value) {
        // Boolean.TRUE shows as "true", which parse reads back.
        return value == null ? "" : value.toString();
    }
}
