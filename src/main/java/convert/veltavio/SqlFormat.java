package convert.veltavio;

import java.util.Arrays;
import java.util.List;

import app.utils.AppInfo;
import app.utils.Feature;

/**
 * The SQL databases (and versions) the program connects to, imports from and migrates to: their
 * display names, default ports, the licence feature their connections need and what their DROP
 * TABLE does to dependent foreign keys.
 */
public enum SqlFormat {
	MYSQL("MySQL", 3306, null),
	MYSQL_5_7("MySQL 5.7", 3306, null),
	MSSQL("Microsoft SQL Server", 1433, null),
	MSSQL_2016("Microsoft SQL Server 2016", 1433, null),
	ORACLE("Oracle", 1521, Feature.ORACLE_DB),
	ORACLE_12C("Oracle 12c", 1521, Feature.ORACLE_DB),
	ORACLE_12_2C_PLUS("Oracle 12.2c and later", 1521, Feature.ORACLE_DB),
	POSTGRE("PostgreSQL", 5432, null),
	POSTGRE_9_2("PostgreSQL 9.2", 5432, null),
	SYBASE("Sybase", 5000, Feature.SYBASE_DB),
	DB2("DB2", 50000, Feature.DB2);

	private final String displayName;
	private final int defaultPort;
	private final Feature feature;

	SqlFormat(String displayName, int defaultPort, Feature feature) {
		this.displayName = displayName;
		this.defaultPort = defaultPort;
		this.feature = feature;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getDefaultPort() {
		return defaultPort;
	}

	/**
	 * The display name, followed by the edition that is needed when the running edition lacks the
	 * feature this database's connections need.
	 */
	public String getDisplayNameWithLicenseRestriction() {
		if (feature != null && !AppInfo.hasFeature(feature)) {
			return displayName + " (" + feature.minimumEnablingEdition().getFullAppDisplayString() + ")";
		}
		return displayName;
	}

	/** DROP TABLE ... CASCADE drops the foreign keys that point at the table (PostgreSQL, Oracle). */
	public boolean isCascadeDropTableExplicitlySupported() {
		return isPostgre() || isOracle();
	}

	/** A plain DROP TABLE drops the foreign keys that point at the table (DB2). */
	public boolean isCascadeDropTableImplicitlySupported() {
		return this == DB2;
	}

	public boolean isOracle() {
		return this == ORACLE || this == ORACLE_12C || this == ORACLE_12_2C_PLUS;
	}

	private boolean isPostgre() {
		return this == POSTGRE || this == POSTGRE_9_2;
	}

	public boolean isSybase() {
		return this == SYBASE;
	}

	public boolean isMySQL() {
		return this == MYSQL || this == MYSQL_5_7;
	}

	public boolean isMSSQL() {
		return this == MSSQL || this == MSSQL_2016;
	}

	public boolean isDB2() {
		return this == DB2;
	}

	/**
	 * Calls the visitor's method for this format's family and returns its result.
	 */
	public Object visit(SqlFormatVisitor visitor) {
		switch (this) {
		case MYSQL:
		case MYSQL_5_7:
			return visitor.visitPrimary();
		case MSSQL:
		case MSSQL_2016:
			return visitor.visitSecondary();
		case ORACLE:
		case ORACLE_12C:
		case ORACLE_12_2C_PLUS:
			return visitor.visitHost();
		case POSTGRE:
		case POSTGRE_9_2:
			return visitor.visitDatabase();
		case SYBASE:
			return visitor.visitRole();
		default:
			return visitor.visitUser();
		}
	}

	/**
	 * The databases that a migration to SQL writes to.
	 */
	public static List<SqlFormat> availableMigrationExportFormats() {
		return Arrays.asList(MYSQL, POSTGRE, MSSQL, ORACLE);
	}

	/**
	 * The format of the given constant name or display name; null for null or an unknown text.
	 */
	public static SqlFormat fromString(String text) {
		if (text != null) {
			for (SqlFormat format : values()) {
				if (format.name().equalsIgnoreCase(text) || format.displayName.equalsIgnoreCase(text)) {
					return format;
				}
			}
		}
		return null;
	}
}
