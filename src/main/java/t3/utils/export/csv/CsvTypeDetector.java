package t3.utils.export.csv;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.FieldType;
import t3.utils.export.ExportFieldType;

/**
 * Works out the types of CSV values: the type a column of values suggests, whether a value fits a
 * chosen type, and the value converted to that type.
 */
public final class CsvTypeDetector {

    private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    /** A leading zero before a digit, as in a zip code "0150": such a value is inferred as text. */
    private static final Pattern LEADING_ZERO = Pattern.compile("[+-]?0\\d+");
    private static final Pattern NUMERIC_DATE = Pattern.compile(
            "(\\d{1,4})[-/. ](\\d{1,4})[-/. ](\\d{1,4})(?:[ T](\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?");

    private CsvTypeDetector() {
    }

    /**
     * The most specific type that every non-empty value fits, in the order integer, long, double,
     * boolean, ISO date, ObjectId; string when they fit none, all are empty or one has a leading
     * zero that a number would drop.
     */
    public static ExportFieldType inferFieldType(String[] values) {
        ExportFieldType[] candidates = { ExportFieldType.INTEGER, ExportFieldType.LONG, ExportFieldType.DOUBLE,
                ExportFieldType.BOOLEAN, ExportFieldType.DATE_ISO, ExportFieldType.OBJECTID };
        boolean anyValue = false;
        for (String value : values) {
            anyValue |= value != null && !value.trim().isEmpty();
        }
        if (!anyValue || Arrays.stream(values).anyMatch(v -> v != null && LEADING_ZERO.matcher(v.trim()).matches())) {
            return ExportFieldType.STRING;
        }
        for (ExportFieldType candidate : candidates) {
            boolean all = true;
            for (String value : values) {
                if (value != null && !value.trim().isEmpty() && convert(candidate, value.trim()) == null) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return candidate;
            }
        }
        return ExportFieldType.STRING;
    }

    /**
     * The type of the value read as the chosen type: the chosen type with the converted value when
     * it fits, otherwise the type the value suggests on its own with the value as it is.
     */
    public static Pair<FieldType, Object> detectType(ExportFieldType chosen, String value) {
        Object converted = convert(chosen, value == null ? "" : value.trim());
        if (converted != null) {
            return new Pair<>(chosen.type, converted);
        }
        return new Pair<>(inferFieldType(new String[] { value }).type, value);
    }

    /**
     * Whether dotted field names can be made into embedded documents: no name is empty or has an
     * empty part, and no name is both a value and the parent of another ("a" and "a.b").
     */
    public static boolean isValidStructure(List<String> fieldNames) {
        Set<String> leaves = new HashSet<>();
        Set<String> parents = new HashSet<>();
        for (String name : fieldNames) {
            if (name == null || name.isEmpty() || name.startsWith(".") || name.endsWith(".") || name.contains("..")) {
                return false;
            }
            if (!leaves.add(name) || parents.contains(name)) {
                return false;
            }
            int dot = name.indexOf('.');
            while (dot > 0) {
                String parent = name.substring(0, dot);
                if (leaves.contains(parent)) {
                    return false;
                }
                parents.add(parent);
                dot = name.indexOf('.', dot + 1);
            }
        }
        return true;
    }

    /**
     * The value converted to the type, or null when it does not fit it. A string always fits.
     */
    static Object convert(ExportFieldType type, String value) {
        switch (type) {
            case STRING:
                return value;
            case INTEGER:
                if (INTEGER.matcher(value).matches()) {
                    try {
                        return Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                return null;
            case LONG:
                if (INTEGER.matcher(value).matches()) {
                    try {
                        return Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                return null;
            case DOUBLE:
                return DECIMAL.matcher(value).matches() ? Double.parseDouble(value) : null;
            case DECIMAL128:
                if (DECIMAL.matcher(value).matches()) {
                    try {
                        return new Decimal128(new BigDecimal(value));
                    } catch (NumberFormatException | ArithmeticException e) {
                        return null;
                    }
                }
                return null;
            case BOOLEAN:
                if ("true".equalsIgnoreCase(value)) {
                    return Boolean.TRUE;
                }
                return "false".equalsIgnoreCase(value) ? Boolean.FALSE : null;
            case OBJECTID:
                return ObjectId.isValid(value) ? new ObjectId(value) : null;
            case DATE_ISO:
                return parseIsoDate(value);
            case DATE_LOCALE:
                try {
                    return DateFormat.getDateInstance(DateFormat.SHORT).parse(value);
                } catch (ParseException e) {
                    return null;
                }
            default:
                return parseNumericDate(type, value);
        }
    }

    private static Date parseIsoDate(String value) {
        try {
            return Date.from(Instant.parse(value));
        } catch (DateTimeParseException e) {
            // not an instant with zone, try the other ISO forms
        }
        try {
            return Date.from(OffsetDateTime.parse(value).toInstant());
        } catch (DateTimeParseException e) {
            // try without offset
        }
        try {
            return Date.from(LocalDateTime.parse(value).toInstant(ZoneOffset.UTC));
        } catch (DateTimeParseException e) {
            // try a date alone
        }
        try {
            return Date.from(LocalDate.parse(value).atStartOfDay().toInstant(ZoneOffset.UTC));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Reads three numbers in the order the type names (e.g. DMY: day, month, year), with an
     * optional time of day after them; UTC.
     */
    private static Date parseNumericDate(ExportFieldType type, String value) {
        Matcher m = NUMERIC_DATE.matcher(value);
        if (!m.matches()) {
            return null;
        }
        String order = type.name().substring(type.name().length() - 3);
        int year = 0, month = 0, day = 0;
        for (int i = 0; i < 3; i++) {
            int number = Integer.parseInt(m.group(i + 1));
            switch (order.charAt(i)) {
                case 'Y':
                    year = number;
                    break;
                case 'M':
                    month = number;
                    break;
                default:
                    day = number;
            }
        }
        try {
            LocalDateTime time = LocalDate.of(year, month, day).atStartOfDay();
            if (m.group(4) != null) {
                time = time.withHour(Integer.parseInt(m.group(4))).withMinute(Integer.parseInt(m.group(5)))
                        .withSecond(m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
            }
            return Date.from(time.toInstant(ZoneOffset.UTC));
        } catch (java.time.DateTimeException e) {
            return null;
        }
    }
}
