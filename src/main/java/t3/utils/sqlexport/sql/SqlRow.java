package t3.utils.sqlexport.sql;

import app.veltavio.tosql.SqlValue;

/**
 * The value read for one column.
 */
public class SqlRow {
	private final SqlValue value;
	private final SqlColumn column;

	private SqlRow(SqlValue value, SqlColumn column) {
		this.value = value;
		this.column = column;
	}

	/**
	 * A value that is not yet a SqlValue is given the column's SQL type.
	 */
	public static SqlRow of(Object value, SqlColumn column) {
		if (value instanceof SqlValue) {
			return new SqlRow((SqlValue) value, column);
		}
		return new SqlRow(new SqlValue(column.getSqlType(), value), column);
	}

	public SqlValue getValue() {
		return value;
	}

	public SqlColumn getColumn() {
		return column;
	}

	@Override
	public String toString() {
		return column + "=" + value;
	}
}
