package t3.utils.sqlexport.sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.utils.sqlexport.ExportProfile;

/**
 * The SQL tables that the mappings of one collection export into, for the SQL format of the
 * profile.
 */
public class ScriptSource {
	private final ExportProfile profile;
	private final List<SqlTable> tables = new ArrayList<>();
	private final Map<String, String> constraintNames = new HashMap<>();
	private final Set<String> takenConstraintNames = new HashSet<>();

	public ScriptSource(ExportProfile profile) {
		this.profile = profile;
	}

	public ExportProfile getProfile() {
		return profile;
	}

	public List<SqlTable> getTables() {
		return tables;
	}

	/**
	 * The table of that name; it is made when there is none yet.
	 */
	public SqlTable findTable(String name) {
		for (SqlTable table : tables) {
			if (table.getName().equals(name)) {
				return table;
			}
		}
		SqlTable table = new SqlTable(name, this);
		tables.add(table);
		return table;
	}

	/**
	 * The name of the foreign key constraint from the table to the referenced one, "FK_orders_items_orders";
	 * the same pair always gets the same name, and a name is never given to two pairs.
	 */
	public String getConstraintName(String tableName, String referencedTableName) {
		return constraintNames.computeIfAbsent(tableName + "\0" + referencedTableName, key -> {
			String base = "FK_" + tableName + "_" + referencedTableName;
			String name = base;
			for (int i = 2; !takenConstraintNames.add(name); i++) {
				name = base + "_" + i;
			}
			return name;
		});
	}

	void removeTable(SqlTable table) {
		tables.remove(table);
	}
}
