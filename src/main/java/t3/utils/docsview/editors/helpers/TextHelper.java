/*
 * Strings pass through unchanged: parse accepts any text, so it never reports an error.
 */
package t3.utils.docsview.editors.helpers;

import t3.utils.docsview.editors.ValidationResult;

/**
 * String values: the text is the value.
 */
public class TextHelper extends BinaryEditorDialogBase {

    @Override
    public ValidationResult parse(String text) {
        return new ValidationResult(text, null);
    }

    @Override
    public String format(Object value) {
        // A null value shows as empty text.
        return value == null ? "" : value.toString();
    }
}
