/*
 * Holds a single converted field value or the exception raised while converting it, built with
 * ofValue or ofError. toRaw returns the value, so an error result renders as null, and the kind of
 * error decides which of the two error checks is true.
 */
package t3.utils.ak.lookup;

import t3.utils.export.tree.ExportWarning;
import t3.utils.export.tree.QueryCondition;

class ValueResult implements ResultNode {
    private final Object value;
    private final Exception errorType;

    public ValueResult(Object value, Exception errorType) {
        this.value = value;
        this.errorType = errorType;
    }

    static ValueResult ofValue(Object value) {
        return new ValueResult(value, null);
    }

    static ValueResult ofError(Exception errorType) {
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
        // Only QueryCondition counts as recoverable and only ExportWarning as fatal. Any other
        // error reports neither.
        return this.errorType instanceof QueryCondition;
    }

    @Override
    public boolean hasFatalError() {
        return this.errorType instanceof ExportWarning;
    }
}
