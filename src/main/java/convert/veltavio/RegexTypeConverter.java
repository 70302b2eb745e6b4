package convert.veltavio;

import org.bson.BsonRegularExpression;

/**
 * For regular expression fields: the text is the pattern.
 */
class RegexTypeConverter extends ValueConverter {
    @Override
    public Object convertString(String value) {
        return value == null ? null : new BsonRegularExpression(value);
    }
}
