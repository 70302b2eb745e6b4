package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRow;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * The rows read for one table.
 */
public class TableMapping {
	private final SqlTable table;
	private final List<TableNode> nodes = new ArrayList<>();

	public TableMapping(SqlTable table) {
		this.table = table;
	}

	public SqlTable getTable() {
		return table;
	}

	public List<TableNode> getNodes() {
		return nodes;
	}

	public TableNode addNode(Map<SqlColumn, SqlRow> columnValues) {
		TableNode node = new TableNode(this, columnValues);
		nodes.add(node);
		return node;
	}

	/**
	 * The row whose primary key has the value a foreign key refers to; null if there is none.
	 */
	public TableNode findNode(SqlRow reference) {
		SqlColumn key = table.getPrimaryKeyColumn();
		for (TableNode node : nodes) {
			SqlRow value = node.getColumnValues().get(key);
			if (value != null && Objects.equals(value.getValue().getValue(), reference.getValue().getValue())) {
				return node;
			}
		}
		return null;
	}
}
