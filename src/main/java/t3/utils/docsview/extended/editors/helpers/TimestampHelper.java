/*
 * Converts between text and a BsonTimestamp of seconds and increment; format writes
 * Timestamp(seconds, increment), which parse reads back to the same value.
 */
package t3.utils.docsview.extended.editors.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.BsonTimestamp;

import t3.utils.docsview.editors.ValidationResult;
import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;

/**
 * Timestamp values, typed as Timestamp(seconds, increment) or just seconds, increment.
 */
public class TimestampHelper extends BinaryEditorDialogBase {

    /**
     * The prefix and the closing parenthesis are each optional, so "5, 3" and "Timestamp(5, 3"
     * both match; only digits are allowed, no sign.
     */
    private static final Pattern FORM = Pattern.compile("(?:Timestamp\\()?\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)?");

    @Override
    public ValidationResult parse(String text) {
        Matcher m = FORM.matcher(text.trim());
        if (!m.matches()) {
            return new ValidationResult(null, "Enter a timestamp as Timestamp(seconds, increment)");
        }
        // Read unsigned, each number may go up to 4294967295; a larger one throws
        // NumberFormatException and gets the 32-bit message.
        try {
            return new ValidationResult(new BsonTimestamp(Integer.parseUnsignedInt(m.group(1)),
                    Integer.parseUnsignedInt(m.group(2))), null);
        } catch (NumberFormatException e) {
            return new ValidationResult(null, "Seconds and increment must fit in 32 bits");
        }
    }

    @Override
    public String format(Object value) {
        if (value instanceof BsonTimestamp) {
            BsonTimestamp ts = (BsonTimestamp) value;
            // Written unsigned so values above Integer.MAX_VALUE show as parse reads them.
            return "Timestamp(" + Integer.toUnsignedString(ts.getTime()) + ", "
                    + Integer.toUnsignedString(ts.getInc()) + ")";
        }
        return value == null ? "" : value.toString();
    }
}
