/*
 * Turns typed text into an ObjectId and back for editing: parse takes the bare hex digits or the
 * shell form ObjectId("..."), and format writes the bare hex string, which parse accepts again.
 */
package t3.utils.docsview.extended.editors.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.types.ObjectId;

import t3.utils.docsview.editors.ValidationResult;
import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;

/**
 * ObjectId values, typed as their 24 hex digits, bare or as ObjectId("...").
 */
public class ObjectIdHelper extends BinaryEditorDialogBase {

    /**
     * Quotes may be single or double and need not match; only the text between them is kept and
     * checked.
     */
    private static final Pattern SHELL_FORM = Pattern.compile("ObjectId\\(\\s*[\"']([^\"']*)[\"']\\s*\\)");

    @Override
    public ValidationResult parse(String text) {
        String t = text.trim();
        Matcher m = SHELL_FORM.matcher(t);
        if (m.matches()) {
            t = m.group(1);
        }
        if (!ObjectId.isValid(t)) {
            return new ValidationResult(null, "An ObjectId has 24 hex digits");
        }
        return new ValidationResult(new ObjectId(t), null);
    }

    @Override
    public String format(Object value) {
        if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        }
        return value == null ? "" : value.toString();
    }
}
