/*
 * Maps each column type reported by the schema visitor to the SqlType used when QueryExecutor
 * binds key values. Each visit method delegates to a helper that returns one constant; decimal
 * columns go through doubleValueType and are therefore bound as DOUBLE, the same as double
 * columns.
 */
package t3.utils.ak.lookup;

import t3.veltavio.schema.ColumnTypeVisitor;
import app.veltavio.tosql.SqlType;

class SqlTypeVisitor implements ColumnTypeVisitor {
    final QueryExecutor executor;

    SqlTypeVisitor(QueryExecutor executor) {
        this.executor = executor;
    }

    public SqlType textType() {
        return SqlType.TEXT;
    }

    public SqlType boolType() {
        return SqlType.BOOL;
    }

    public SqlType bytesType() {
        return SqlType.BYTES;
    }

    public SqlType timestampType() {
        return SqlType.TIMESTAMP;
    }

    public SqlType doubleType() {
        return SqlType.DOUBLE;
    }

    /**
     * Integer widths stay distinct: int32 and int64 columns map to INT32 and INT64.
     */
    public SqlType int32Type() {
        return SqlType.INT32;
    }

    /**
     * JSON columns keep their own JSON type rather than being bound as text.
     */
    public SqlType jsonType() {
        return SqlType.JSON;
    }

    public SqlType int64Type() {
        return SqlType.INT64;
    }

    public SqlType doubleValueType() {
        return SqlType.DOUBLE;
    }

    @Override
    public Object visitString() {
        return textType();
    }

    @Override
    public Object visitBoolean() {
        return boolType();
    }

    @Override
    public Object visitBytes() {
        return bytesType();
    }

    @Override
    public Object visitTimestamp() {
        return timestampType();
    }

    @Override
    public Object visitDouble() {
        return doubleType();
    }

    @Override
    public Object visitInt32() {
        return int32Type();
    }

    @Override
    public Object visitJson() {
        return jsonType();
    }

    @Override
    public Object visitInt64() {
        return int64Type();
    }

    @Override
    public Object visitDecimal() {
        return doubleValueType();
    }
}
