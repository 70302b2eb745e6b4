/*
 * Immutable pairing of a SQL type name with a display label, tagged with the SqlType it was made
 * for.
 */
package app.veltavio.tosql;

public class SqlTypeDefinition {

	final private String sqlName;
	
	final private String displayString;
	
	final SqlType sqlType;
	
	
	/**
	 * The two-argument form reuses sqlName as the display string.
	 */
	SqlTypeDefinition(final SqlType sqlType, final String sqlName) {
		this(sqlType, sqlName, sqlName);
	}

	SqlTypeDefinition(final SqlType sqlType, final String sqlName, final String displayString) {
		this.sqlType = sqlType;
		this.sqlName = sqlName;
		this.displayString = displayString;
	}
	
	public String getSqlName() {
		return sqlName;
	}

	public String getDisplayString() {
		return displayString;
	}
}
