package app.veltavio.tosql;

import java.util.HashMap;
import java.util.Map;

/**
 * The column type a mapping exports to: one of the plain {@link SqlType}s, or, once the user has
 * typed a DDL text of their own for it, that custom text in its place.
 */
public class SqlObject {
	private SqlType sqlType;
	private String customValue;

	public SqlObject(SqlType sqlType) {
		this.sqlType = sqlType;
	}

	public SqlType getSqlType() {
		return sqlType;
	}

	public void setSqlType(SqlType sqlType) {
		this.sqlType = sqlType;
	}

	/** True when the user's own DDL text stands in place of the type's default one. */
	public boolean isCustom() {
		return customValue != null;
	}

	public String getCustomValue() {
		return customValue;
	}

	public void setCustomValue(String customValue) {
		this.customValue = customValue;
	}

	/** Goes back to the type's default DDL text. */
	public void resetCustomValue() {
		this.customValue = null;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("sqlType", sqlType.name());
		if (customValue != null) {
			map.put("customValue", customValue);
		}
		return map;
	}

	public static SqlObject fromMap(Map<String, Object> map) {
		SqlObject object = new SqlObject(SqlType.valueOf((String) map.get("sqlType")));
		object.customValue = (String) map.get("customValue");
		return object;
	}
}
