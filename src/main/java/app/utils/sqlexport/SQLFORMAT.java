package app.utils.sqlexport;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.pmw.tinylog.Logger;

import convert.veltavio.SqlFormat;

/**
 * Picks the SQL format that a migration writes for its target.
 */
public final class SQLFORMAT {

	private SQLFORMAT() {
	}

	/**
	 * The format chosen for the target, narrowed for a database target to the variant its server
	 * version calls for (MySQL 5.7, SQL Server 2016, Oracle 12c or 12.2c and later, PostgreSQL
	 * 9.2). Without metadata, or when the version can't be read, the chosen format stays.
	 */
	public static SqlFormat resolve(SqlFormat format, DatabaseMetaData metaData) {
		if (format == null || metaData == null) {
			return format;
		}
		int major;
		int minor;
		try {
			major = metaData.getDatabaseMajorVersion();
			minor = metaData.getDatabaseMinorVersion();
		} catch (SQLException e) {
			Logger.warn(e, "Could not read the version of the target database");
			return format;
		}
		switch (format) {
			case MYSQL:
			case MYSQL_5_7:
				return major < 8 ? SqlFormat.MYSQL_5_7 : SqlFormat.MYSQL;
			case MSSQL:
			case MSSQL_2016:
				return major == 13 ? SqlFormat.MSSQL_2016 : SqlFormat.MSSQL;
			case ORACLE:
			case ORACLE_12C:
			case ORACLE_12_2C_PLUS:
				if (major < 12) {
					return SqlFormat.ORACLE;
				}
				return major == 12 && minor < 2 ? SqlFormat.ORACLE_12C : SqlFormat.ORACLE_12_2C_PLUS;
			case POSTGRE:
			case POSTGRE_9_2:
				return major < 9 || (major == 9 && minor <= 2) ? SqlFormat.POSTGRE_9_2 : SqlFormat.POSTGRE;
			default:
				return format;
		}
	}
}
