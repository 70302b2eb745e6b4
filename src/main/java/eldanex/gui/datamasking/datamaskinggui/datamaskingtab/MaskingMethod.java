/*
 * Masks single values for the preview, one constant per masking method, each paired with the label
 * shown to the user. demoApply switches on the constant. Any option it needs is read only when it
 * has the expected Java type; otherwise the value from MaskingDefaults is used. Numeric methods
 * compute in double and convert back to the value's own Java type through sameKind. All random
 * choices come from the one shared SecureRandom.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.utils.sqlexport.schema.SchemaType;

/**
 * The ways a value can be masked. {@link #demoApply} masks one value as the preview shows it;
 * options a method has come from the rule ({@link MaskingRule#getOptions()}), or its defaults
 * ({@link MaskingDefaults}) when the rule has none.
 */
public enum MaskingMethod
{
    NOT_MASKED("Not masked"),
    NULL_OUT("Null out"),
    /** Swaps the values between documents; one value alone stays as it is. */
    SHUFFLING("Shuffle values"),
    EXCLUDE_FIELD("Exclude field"),
    SHOW_ONLY_FIRST_CHARACTERS("Show only first characters"),
    SHOW_ONLY_LAST_CHARACTERS("Show only last characters"),
    SCRAMBLE_CHARACTERS("Scramble characters"),
    MASK_ENTIRE_STRING("Mask entire string"),
    MASK_STRING_BY_REGEX("Mask string by regex"),
    MASK_ENTIRE_STRING_BY_FIXED_VALUE("Mask entire string by fixed value"),
    MASK_WITH_RANDOM_STRING("Mask with random string"),
    SUBSTITUTE_ENTIRE_NUMERIC_VALUE("Substitute entire numeric value"),
    ADD_PERCENTAGE_TO_NUMBER("Add percentage to number"),
    SUBTRACT_PERCENTAGE_FROM_NUMBER("Subtract percentage from number"),
    RANDOM_DATE("Random date"),
    FIXED_DATE("Fixed date"),
    NEGATE_BOOLEAN_VALUE("Negate boolean value"),
    SUBSTITUTE_ENTIRE_BOOLEAN_VALUE("Substitute entire boolean value"),
    EMPTY_ARRAY("Empty array"),
    GENERATE_NEW_OBJECT_ID("Generate new ObjectId");

    private static final char MASK_CHAR = '*';
    private static final String RANDOM_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Shared with the rest of the package, so shuffles, random strings and random dates all draw
     * from a single SecureRandom.
     */
    static final Random RANDOM = new SecureRandom();

    private final String description;

    MaskingMethod(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * The masked form of the value.
     *
     * @param value   the value, of the data type
     * @param options the options of the method (see {@link MaskingRule#getOptions()}), or null
     * @param type    the data type of the value
     */
    public Object demoApply(Object value, Object options, SchemaType type)
    {
        // A null value reaches the string methods as the text "null", because String.valueOf turns
        // null into that string.
        switch (this) {
            case NULL_OUT:
            case EXCLUDE_FIELD:
                return null;
            case SHOW_ONLY_FIRST_CHARACTERS: {
                String text = String.valueOf(value);
                int count = options instanceof ShowFirstCharsInfo ? ((ShowFirstCharsInfo) options).getShowFirstCharsValue()
                        : MaskingDefaults.DEFAULT_CHAR_COUNT;
                // The count is clamped to 0..length. With "Jonathan" and the default 3, the result
                // is "Jon" plus five stars, "Jon*****". A count of 10 on "Ann" keeps all of "Ann".
                // A negative count masks every character.
                count = Math.min(Math.max(count, 0), text.length());
                return text.substring(0, count) + mask(text.length() - count);
            }
            case SHOW_ONLY_LAST_CHARACTERS: {
                String text = String.valueOf(value);
                // The count is read from a plain Number option rather than from a
                // ShowFirstCharsInfo. It is clamped the same way, so "Jonathan" with 3 gives
                // "*****han".
                int count = options instanceof Number ? ((Number) options).intValue() : MaskingDefaults.DEFAULT_CHAR_COUNT;
                count = Math.min(Math.max(count, 0), text.length());
                return mask(text.length() - count) + text.substring(text.length() - count);
            }
            case SCRAMBLE_CHARACTERS: {
                List<Character> characters = new ArrayList<>();
                for (char c : String.valueOf(value).toCharArray()) {
                    characters.add(c);
                }
                // The result has exactly the same characters in a new order. A one-character value
                // always comes back unchanged.
                Collections.shuffle(characters, RANDOM);
                StringBuilder scrambled = new StringBuilder();
                characters.forEach(scrambled::append);
                return scrambled.toString();
            }
            case MASK_ENTIRE_STRING:
                return mask(String.valueOf(value).length());
            case MASK_STRING_BY_REGEX: {
                String regex = options instanceof String ? (String) options : MaskingDefaults.DEFAULT_REGEX;
                // Each match becomes a single star. With the default pattern, "ab-12" gives
                // "**-**". The replacement "*" contains no $ or backslash, so replaceAll inserts
                // it literally.
                return String.valueOf(value).replaceAll(regex, String.valueOf(MASK_CHAR));
            }
            case MASK_ENTIRE_STRING_BY_FIXED_VALUE:
                return options instanceof String ? options : MaskingDefaults.DEFAULT_TEXT;
            case MASK_WITH_RANDOM_STRING: {
                // A length of zero or less skips the loop and gives an empty string. Each
                // character is drawn uniformly from the 62 letters and digits.
                int length = options instanceof RandomStringInfo ? ((RandomStringInfo) options).getNumberOfCharacters()
                        : MaskingDefaults.DEFAULT_NUMBER_OF_CHARACTERS;
                StringBuilder random = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    random.append(RANDOM_CHARACTERS.charAt(RANDOM.nextInt(RANDOM_CHARACTERS.length())));
                }
                return random.toString();
            }
            case SUBSTITUTE_ENTIRE_NUMERIC_VALUE:
                // Without a Number option, the value becomes zero in its own type.
                return sameKind(value, options instanceof Number ? ((Number) options).doubleValue() : 0);
            case ADD_PERCENTAGE_TO_NUMBER: {
                double percent = options instanceof Number ? ((Number) options).doubleValue() : MaskingDefaults.DEFAULT_PERCENT;
                // For an Integer 200 with the default 10, the result is 200 * 110 / 100 = 220.0,
                // which sameKind returns as the Integer 220.
                return sameKind(value, toDouble(value) * (100 + percent) / 100);
            }
            case SUBTRACT_PERCENTAGE_FROM_NUMBER: {
                double percent = MaskingDefaults.DEFAULT_PERCENTAGE;
                if (options instanceof PercentInfo) {
                    PercentInfo info = (PercentInfo) options;
                    // A random percent is drawn from 0 to the set percent, both ends included; a
                    // setting of 10 gives 0..10. A negative setting draws from nextInt(1), which
                    // is always 0. For example, 200 with 25 gives 150.
                    percent = info.isRandom() ? RANDOM.nextInt(Math.max(info.getPercent(), 0) + 1) : info.getPercent();
                }
                return sameKind(value, toDouble(value) * (100 - percent) / 100);
            }
            case RANDOM_DATE:
                // Any moment between the epoch and now.
                return new Date((long) (RANDOM.nextDouble() * System.currentTimeMillis()));
            case FIXED_DATE:
                // Without a Date option the original value is kept.
                return options instanceof Date ? options : value;
            case NEGATE_BOOLEAN_VALUE:
                // Only Boolean.TRUE becomes false. False and null both become true.
                return !Boolean.TRUE.equals(value);
            case SUBSTITUTE_ENTIRE_BOOLEAN_VALUE:
                // The result is true only when the option is Boolean.TRUE; any other option, null
                // included, gives false.
                return Boolean.TRUE.equals(options);
            case EMPTY_ARRAY:
                return new ArrayList<>();
            case GENERATE_NEW_OBJECT_ID:
                return new ObjectId();
            default:
                // NOT_MASKED, and SHUFFLING, which needs the values of other documents.
                return value;
        }
    }

    private static String mask(int length)
    {
        return String.valueOf(MASK_CHAR).repeat(Math.max(length, 0));
    }

    private static double toDouble(Object value)
    {
        // A Decimal128 is read through BigDecimal. Any other value must be a Number, or the cast
        // throws ClassCastException.
        if (value instanceof Decimal128) {
            return ((Decimal128) value).bigDecimalValue().doubleValue();
        }
        return ((Number) value).doubleValue();
    }

    /**
     * The number in the same Java type as the value it replaces.
     */
    private static Object sameKind(Object value, double number)
    {
        if (value instanceof Integer) {
            // Math.round rounds half up, so 220.5 becomes 221.
            return (int) Math.round(number);
        } else if (value instanceof Long) {
            return Math.round(number);
        } else if (value instanceof Decimal128) {
            // BigDecimal.valueOf takes the decimal digits of the double's string form.
            return new Decimal128(BigDecimal.valueOf(number));
        }
        // Values of any other numeric type, Double included, come back as a double.
        return number;
    }
}
