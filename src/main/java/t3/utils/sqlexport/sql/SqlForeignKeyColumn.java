/*
 * A column that refers to another table; its SQL type comes from the SQL object it is declared
 * with.
 */
package t3.utils.sqlexport.sql;

import app.veltavio.tosql.SqlObject;

/**
 * A column that refers to the primary key of another table.
 */
public class SqlForeignKeyColumn extends SqlColumn {
	private final SqlTable referencedTable;

	SqlForeignKeyColumn(String name, SqlTable table, SqlObject object, SqlTable referencedTable) {
		super(name, table, object.getSqlType(), object);
		this.referencedTable = referencedTable;
	}

	@Override
	public boolean isForeignKey() {
		return true;
	}

	public SqlTable getReferencedTable() {
		return referencedTable;
	}

	/**
	 * Looked up on each call, so a later change of the referenced table's primary key is followed.
	 */
	public SqlColumn getReferencedColumn() {
		return referencedTable.getPrimaryKeyColumn();
	}
}
