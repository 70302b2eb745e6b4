package app.veltavio.tosql;

/**
 * A value to write to (or read from) a SQL column, with the column type it is written as; a null
 * value stands for SQL NULL.
 */
public class SqlValue {

	private final SqlType type;
	private final Object value;

	public SqlValue(SqlType type, Object value) {
		this.type = type;
		this.value = value;
	}

	public SqlType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	/** The value's text; "NULL" for SQL NULL. */
	@Override
	public String toString() {
		return value == null ? "NULL" : value.toString();
	}
}
