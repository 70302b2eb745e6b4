/*
 * Chooses a converter for each document field type and defines the conversion entry points, one
 * per source value kind. forType looks up a factory in a static table that is filled once at class
 * load, and it returns a fresh converter on each call. Subclasses override only the source kinds
 * they accept. Every method they leave alone throws UnsupportedConversionException, which
 * RowMapper hands to its bad-field strategy.
 */
package convert.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

import app.utils.document.FieldType;

/**
 * Converts a flexible field value into a schema-specific type.
 */
public class ValueConverter {
    /**
     * Maps each field type to a factory, so each lookup builds a new converter instead of sharing
     * one instance.
     */
    protected static final EnumMap<FieldType, Supplier<ValueConverter>> converters = new EnumMap<>(FieldType.class);

    static {
        initialize();
    }

    public static ValueConverter forType(FieldType type) {
        // A null type gets the fallback converter, the same one that UNDEFINED, UNKNOWN and MIXED
        // map to.
        if (type == null) {
            return new FallbackTypeConverter();
        }
        // A type with no entry gets a base ValueConverter, every method of which throws
        // UnsupportedConversionException.
        return converters.getOrDefault(type, ValueConverter::new).get();
    }

    private static void initialize() {
        converters.put(FieldType.STRING, StringTypeConverter::new);
        converters.put(FieldType.BOOLEAN, BooleanTypeConverter::new);
        converters.put(FieldType.REGEX, RegexTypeConverter::new);
        converters.put(FieldType.NULL, NullTypeConverter::new);
        converters.put(FieldType.BINARY, BinaryTypeConverter::new);
        converters.put(FieldType.OBJECT_ID, ObjectIdTypeConverter::new);
        converters.put(FieldType.NUMBER, DoubleTypeConverter::new);
        converters.put(FieldType.NUMBER_DECIMAL, DecimalTypeConverter::new);
        converters.put(FieldType.NUMBER_INT, IntegerTypeConverter::new);
        converters.put(FieldType.NUMBER_LONG, LongTypeConverter::new);

        // Several types share one converter class here. A later put for the same type would
        // replace an earlier one.
        Stream.of(FieldType.ARRAY,
                FieldType.OBJECT,
                FieldType.DOCUMENT,
                FieldType.ARRAY_DOCUMENT)
                .forEach(type -> converters.put(type, CollectionTypeConverter::new));
        Stream.of(FieldType.DATE, FieldType.TIMESTAMP)
                .forEach(type -> converters.put(type, DateTypeConverter::new));
        Stream.of(FieldType.UNDEFINED, FieldType.UNKNOWN, FieldType.MIXED)
                .forEach(type -> converters.put(type, FallbackTypeConverter::new));
        Stream.of(FieldType.CODE, FieldType.CODE_WITH_SCOPE, FieldType.SYMBOL)
                .forEach(type -> converters.put(type, StringTypeConverter::new));
    }

    /**
     * Protected, so code outside the package and its subclasses gets converters only through
     * forType.
     */
    protected ValueConverter() {
    }

    public Object convertString(String value) {
        throw new UnsupportedConversionException();
    }

    public Object convertBoolean(Boolean flag) {
        throw new UnsupportedConversionException();
    }

    public Object convertBytes(byte[] bytes) {
        throw new UnsupportedConversionException();
    }

    public Object convertDate(Date date) {
        throw new UnsupportedConversionException();
    }

    public Object convertDouble(Double number) {
        throw new UnsupportedConversionException();
    }

    public Object convertInteger(Integer integer) {
        throw new UnsupportedConversionException();
    }

    public Object convertJson(JsonElement element) {
        throw new UnsupportedConversionException();
    }

    public Object convertLong(Long number) {
        throw new UnsupportedConversionException();
    }

    public Object convertDecimal(BigDecimal decimal) {
        throw new UnsupportedConversionException();
    }
}
