package t3.utils.sqlexport.sql;

import app.veltavio.tosql.SqlObject;
import app.veltavio.tosql.SqlType;

/**
 * A column of a {@link SqlTable} of the export.
 */
public class SqlColumn {
	private final String name;
	private final SqlTable table;
	private final SqlType type;
	private final SqlObject object;

	SqlColumn(String name, SqlTable table, SqlType type, SqlObject object) {
		this.name = name;
		this.table = table;
		this.type = type;
		this.object = object;
	}

	public String getName() {
		return name;
	}

	public SqlTable getTable() {
		return table;
	}

	public SqlType getSqlType() {
		return type;
	}

	/** The SQL type object the column is declared with. */
	public SqlObject toObject() {
		return object;
	}

	public boolean isForeignKey() {
		return false;
	}

	/** The primary key of a table must have a value. */
	public boolean isRequired() {
		return table.getPrimaryKeyColumn() == this;
	}

	@Override
	public String toString() {
		return table.getName() + "." + name;
	}
}
