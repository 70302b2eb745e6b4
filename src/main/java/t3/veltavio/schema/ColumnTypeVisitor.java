package t3.veltavio.schema;

/**
 * One method per {@link ColumnType} constant; {@link ColumnType#visit(ColumnTypeVisitor)} calls
 * the method of the column's type and returns its result.
 */
public interface ColumnTypeVisitor {
    Object visitString();

    Object visitBytes();

    Object visitTimestamp();

    Object visitBoolean();

    Object visitJson();

    Object visitDouble();

    Object visitInt32();

    Object visitInt64();

    Object visitDecimal();
}
