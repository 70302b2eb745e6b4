package t3.utils.sqlexport.model;

import java.util.Map;

import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRow;

/**
 * One row read for a table: the value of each of its columns that has one.
 */
public class TableNode {
	private final TableMapping mapping;
	private final Map<SqlColumn, SqlRow> columnValues;

	TableNode(TableMapping mapping, Map<SqlColumn, SqlRow> columnValues) {
		this.mapping = mapping;
		this.columnValues = columnValues;
	}

	public TableMapping getMapping() {
		return mapping;
	}

	public Map<SqlColumn, SqlRow> getColumnValues() {
		return columnValues;
	}
}
