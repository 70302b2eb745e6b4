package t3.utils.ak.lookup;

import t3.utils.export.errors.ConversionError;
import t3.utils.export.errors.FatalConversionError;
import t3.utils.export.errors.QueryCondition;

/**
 * Leaf holding either a value or an error. An error result renders as null.
 */
class ValueResult implements ResultNode {
    private final Object value;
    private final ConversionError errorType;

    public ValueResult(Object value, ConversionError errorType) {
        this.value = value;
        this.errorType = errorType;
    }

    static ValueResult ofValue(Object value) {
        return new ValueResult(value, null);
    }

    static ValueResult ofError(ConversionError errorType) {
        return new ValueResult(null, errorType);
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public Object toRaw() {
        return this.value;
    }

    @Override
    public boolean hasRecoverableError() {
        // Only QueryCondition counts as recoverable and only FatalConversionError as fatal. Any
        // other ConversionError reports neither.
        return this.errorType instanceof QueryCondition;
    }

    @Override
    public boolean hasFatalError() {
        return this.errorType instanceof FatalConversionError;
    }
}
