/*
 * Converts between BsonRegularExpression and text in the /pattern/options form; format writes that
 * form and parse reads it back.
 */
package t3.utils.docsview.editors.dialogs;

import org.bson.BsonRegularExpression;

import t3.utils.docsview.editors.ValidationResult;
import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;

/**
 * Regular expression values, typed as /pattern/options; text without slashes is the pattern.
 */
public class RegexDialogEditor extends BinaryEditorDialogBase {

    @Override
    public ValidationResult parse(String text) {
        int last = text.lastIndexOf('/');
        // Needs a leading slash and a later one. "/ab/i" gives pattern "ab" and options "i", and
        // "/" alone has last at 0, so it becomes the pattern "/". The split is at the last slash,
        // so "/a/b/" gives pattern "a/b".
        if (text.startsWith("/") && last > 0) {
            String options = text.substring(last + 1);
            // Only the letters i, m, x, s, l and u may follow, so "/ab/g" is rejected.
            if (!options.matches("[imxslu]*")) {
                return new ValidationResult(null, "Unknown regular expression option in '" + options + "'");
            }
            return new ValidationResult(new BsonRegularExpression(text.substring(1, last), options), null);
        }
        return new ValidationResult(new BsonRegularExpression(text), null);
    }

    @Override
    public String format(Object value) {
        if (value instanceof BsonRegularExpression) {
            BsonRegularExpression regex = (BsonRegularExpression) value;
            return "/" + regex.getPattern() + "/" + regex.getOptions();
        }
        return value == null ? "" : value.toString();
    }
}
