/*
 * Looks up Long ids by SqlTable, by SqlColumn, or by unit index plus SqlTable. Each finder returns
 * null when its map is null or the key is absent.
 */
package app.utils.sqlexport;

import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlTable;

public class IdMapping {
	private Map<SqlTable, Long> idsByType;
	private Map<SqlColumn, Long> idsByObject;
	private List<Map<SqlTable, Long>> idsPerUnit;

	public IdMapping(Map<SqlTable, Long> idsByType, Map<SqlColumn, Long> idsByObject, List<Map<SqlTable, Long>> idsPerUnit) {
		this.idsByType = idsByType;
		this.idsByObject = idsByObject;
		this.idsPerUnit = idsPerUnit;
	}

	public Long findTypeId(SqlTable table) {
		if (idsByType == null)
			return null;
		return idsByType.get(table);
	}

	public Long findObjectId(SqlColumn object) {
		if (idsByObject == null)
			return null;
		return idsByObject.get(object);
	}

	/**
	 * An index outside 0..size-1 also yields null; with two unit maps, indexes -1 and 2 both
	 * return null rather than throwing.
	 */
	public Long findIdAt(int unitIndex, SqlTable column) {
		if (idsPerUnit == null)
			return null;
		if (unitIndex < 0)
			return null;
		if (unitIndex >= idsPerUnit.size())
			return null;
		return idsPerUnit.get(unitIndex).get(column);
	}
}
