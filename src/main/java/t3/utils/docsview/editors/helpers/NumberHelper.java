package t3.utils.docsview.editors.helpers;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

import app.utils.document.FieldType;
import t3.utils.docsview.editors.ValidationResult;

/**
 * Number values. A whole number is read as an Int32, or an Int64 when it is too big for one;
 * a number with a fraction or exponent as a Double; a number ending in "m" as a Decimal128.
 */
public class NumberHelper extends BinaryEditorDialogBase {

    /** The type of the value edited; a Decimal128's text is read as a Decimal128 also without "m". */
    private final FieldType type;

    public NumberHelper() {
        this(null);
    }

    public NumberHelper(FieldType type) {
        this.type = type;
    }

    @Override
    public ValidationResult parse(String text) {
        String t = text.trim();
        try {
            if (t.endsWith("m") || t.endsWith("M")) {
                return new ValidationResult(new Decimal128(new BigDecimal(t.substring(0, t.length() - 1))), null);
            }
            if (type == FieldType.NUMBER_DECIMAL) {
                return new ValidationResult(new Decimal128(new BigDecimal(t)), null);
            }
            if (t.matches("[-+]?\\d+")) {
                long l = Long.parseLong(t);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return new ValidationResult((int) l, null);
                }
                return new ValidationResult(l, null);
            }
            return new ValidationResult(Double.parseDouble(t), null);
        } catch (NumberFormatException e) {
            return new ValidationResult(null, "Not a number");
        }
    }

    @Override
    public String format(Object value) {
        if (value instanceof Decimal128) {
            return value + "m";
        }
        return value == null ? "" : value.toString();
    }

    /**
     * @return the number type of the value, or the given type for a value that is no number
     */
    public static FieldType resolveType(Object value, FieldType type) {
        if (value instanceof Integer) {
            return FieldType.NUMBER_INT;
        }
        if (value instanceof Long) {
            return FieldType.NUMBER_LONG;
        }
        if (value instanceof Double) {
            return FieldType.NUMBER;
        }
        if (value instanceof Decimal128) {
            return FieldType.NUMBER_DECIMAL;
        }
        return type;
    }
}
