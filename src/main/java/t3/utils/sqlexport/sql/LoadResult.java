package t3.utils.sqlexport.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.model.TableMapping;

/**
 * The rows that reading a document (or a part of it) gives: each record holds the values of one
 * row of one table, by column. Results are never changed; every operation gives a new one.
 */
public class LoadResult {
	private static final LoadResult EMPTY = new LoadResult(Collections.emptyList());

	private final List<Map<SqlColumn, SqlRow>> records;
	/** Made on first request; the result never changes, so its rows keep their identity. */
	private Map<SqlTable, TableMapping> tableMappings;

	private LoadResult(List<Map<SqlColumn, SqlRow>> records) {
		this.records = records;
	}

	public static LoadResult empty() {
		return EMPTY;
	}

	/** A result of one record with the one value. */
	public static LoadResult of(SqlRow row) {
		Map<SqlColumn, SqlRow> record = new LinkedHashMap<>();
		record.put(row.getColumn(), row);
		return new LoadResult(List.of(record));
	}

	/**
	 * Joins the other result's records into this one's: a record joins the first record of the
	 * same table that has none of its columns yet, otherwise it is added as a row of its own.
	 */
	public LoadResult combine(LoadResult other) {
		List<Map<SqlColumn, SqlRow>> result = new ArrayList<>();
		for (Map<SqlColumn, SqlRow> record : records) {
			result.add(new LinkedHashMap<>(record));
		}
		for (Map<SqlColumn, SqlRow> record : other.records) {
			Map<SqlColumn, SqlRow> target = null;
			for (Map<SqlColumn, SqlRow> candidate : result) {
				if (tableOf(candidate) == tableOf(record)
						&& Collections.disjoint(candidate.keySet(), record.keySet())) {
					target = candidate;
					break;
				}
			}
			if (target == null) {
				result.add(new LinkedHashMap<>(record));
			} else {
				target.putAll(record);
			}
		}
		return new LoadResult(result);
	}

	/** Adds the other result's records as rows of their own. */
	public LoadResult append(LoadResult other) {
		List<Map<SqlColumn, SqlRow>> result = new ArrayList<>(records);
		result.addAll(other.records);
		return new LoadResult(result);
	}

	/** The value of the column in the first record that has one, or null. */
	public SqlRow getRow(SqlColumn column) {
		for (Map<SqlColumn, SqlRow> record : records) {
			SqlRow row = record.get(column);
			if (row != null) {
				return row;
			}
		}
		return null;
	}

	/** The records by table, in the order the tables first appear. */
	public synchronized Map<SqlTable, TableMapping> getTableMappings() {
		if (tableMappings == null) {
			tableMappings = new LinkedHashMap<>();
			for (Map<SqlColumn, SqlRow> record : records) {
				if (!record.isEmpty()) {
					tableMappings.computeIfAbsent(tableOf(record), TableMapping::new).addNode(record);
				}
			}
		}
		return tableMappings;
	}

	private static SqlTable tableOf(Map<SqlColumn, SqlRow> record) {
		return record.isEmpty() ? null : record.keySet().iterator().next().getTable();
	}
}
