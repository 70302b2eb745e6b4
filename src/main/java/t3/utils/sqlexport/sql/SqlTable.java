package t3.utils.sqlexport.sql;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.veltavio.tosql.SqlObject;
import app.veltavio.tosql.SqlType;

/**
 * A table that the mappings of a collection export into. Tables are made by
 * {@link ScriptSource#findTable(String)}; the mappings add their columns while they are resolved.
 */
public class SqlTable {
	private final String name;
	private final ScriptSource database;
	private final List<SqlColumn> columns = new ArrayList<>();
	private SqlColumn primaryKeyColumn;

	SqlTable(String name, ScriptSource database) {
		this.name = name;
		this.database = database;
	}

	public String getName() {
		return name;
	}

	public ScriptSource getDatabase() {
		return database;
	}

	public List<SqlColumn> getColumns() {
		return columns;
	}

	public SqlColumn getPrimaryKeyColumn() {
		return primaryKeyColumn;
	}

	/**
	 * Adds a column; a column of the same name is replaced, so resolving the mappings again does
	 * not duplicate columns.
	 */
	public SqlColumn addColumn(String columnName, SqlType type, SqlObject object) {
		return add(new SqlColumn(columnName, this, type, object));
	}

	/**
	 * Adds a foreign key column that refers to the primary key of the referenced table.
	 */
	public SqlForeignKeyColumn addColumn(String columnName, SqlTable referencedTable, SqlObject object) {
		return add(new SqlForeignKeyColumn(columnName, this, object, referencedTable));
	}

	private <C extends SqlColumn> C add(C column) {
		columns.removeIf(c -> c.getName().equals(column.getName()));
		if (primaryKeyColumn != null && primaryKeyColumn.getTable() == this
				&& primaryKeyColumn.getName().equals(column.getName())) {
			primaryKeyColumn = column;
		}
		columns.add(column);
		return column;
	}

	/**
	 * Makes the column the primary key of this table. A column of another table (a referenced key)
	 * is listed among this table's columns too.
	 */
	public void registerColumn(SqlColumn column) {
		if (!columns.contains(column)) {
			columns.add(column);
		}
		primaryKeyColumn = column;
	}

	/** The tables this table's foreign keys refer to. */
	public Set<SqlTable> getDependencies() {
		Set<SqlTable> dependencies = new LinkedHashSet<>();
		for (SqlColumn column : columns) {
			if (column.isForeignKey()) {
				dependencies.add(((SqlForeignKeyColumn) column).getReferencedTable());
			}
		}
		return dependencies;
	}

	/** Takes the table out of its script source. */
	public void release() {
		database.removeTable(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
