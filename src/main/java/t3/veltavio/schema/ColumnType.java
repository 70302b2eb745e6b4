/*
 * Lists column value types and dispatches each constant to the matching method of a
 * ColumnTypeVisitor, returning whatever that method returns.
 */
package t3.veltavio.schema;

public enum ColumnType {
    STRING,
    BYTES,
    TIMESTAMP,
    BOOL,
    JSON,
    DOUBLE,
    INT32,
    INT64,
    DECIMAL;

    private ColumnType() {
    }

    /**
     * Every constant has its own case, so the default branch is reached only by a constant added
     * without one; note that BOOL goes to visitBoolean.
     */
    public Object visit(ColumnTypeVisitor visitor) {
        switch (this) {
            case BYTES:
                return visitor.visitBytes();
            case DECIMAL:
                return visitor.visitDecimal();
            case STRING:
                return visitor.visitString();
            case TIMESTAMP:
                return visitor.visitTimestamp();
            case BOOL:
                return visitor.visitBoolean();
            case DOUBLE:
                return visitor.visitDouble();
            case INT32:
                return visitor.visitInt32();
            case INT64:
                return visitor.visitInt64();
            case JSON:
                return visitor.visitJson();
            default:
                throw new IllegalArgumentException();
        }
    }
}
