package app.veltavio.tosql;

import app.utils.document.FieldType;
import convert.veltavio.SqlFormat;

/**
 * The column types that MongoDB values are written to SQL as, each with its native type name in
 * each SQL database.
 */
public enum SqlType {
	INT32, INT64, DOUBLE, TEXT, BOOL, BYTES, TIMESTAMP, JSON;

	/**
	 * The column type that fits values of the MongoDB type: numbers and booleans as such, dates as
	 * timestamps, binary data as bytes, documents and arrays as JSON, everything else as text.
	 */
	public static SqlType getRecommendedSqlTypeForFieldType(FieldType fieldType) {
		if (fieldType == null) {
			return TEXT;
		}
		switch (fieldType) {
		case NUMBER:
			return DOUBLE;
		case NUMBER_INT:
			return INT32;
		case NUMBER_LONG:
			return INT64;
		case BOOLEAN:
			return BOOL;
		case DATE:
		case TIMESTAMP:
			return TIMESTAMP;
		case BINARY:
			return BYTES;
		case OBJECT:
		case DOCUMENT:
		case ARRAY:
		case ARRAY_DOCUMENT:
			return JSON;
		default:
			return TEXT;
		}
	}

	/**
	 * The type's name in the given database's DDL.
	 */
	public String toNativeDisplayString(SqlFormat format) {
		String family = family(format);
		switch (this) {
		case INT32:
			return pick(family, "INT", "INT", "INTEGER", "NUMBER(10)", "INT", "INTEGER");
		case INT64:
			return pick(family, "BIGINT", "BIGINT", "BIGINT", "NUMBER(19)", "BIGINT", "BIGINT");
		case DOUBLE:
			return pick(family, "DOUBLE", "FLOAT", "DOUBLE PRECISION", "BINARY_DOUBLE", "FLOAT", "DOUBLE");
		case BOOL:
			return pick(family, "TINYINT(1)", "BIT", "BOOLEAN", "NUMBER(1)", "BIT", "BOOLEAN");
		case BYTES:
			return pick(family, "LONGBLOB", "VARBINARY(MAX)", "BYTEA", "BLOB", "IMAGE", "BLOB");
		case TIMESTAMP:
			return pick(family, "DATETIME", "DATETIME2", "TIMESTAMP", "TIMESTAMP", "DATETIME", "TIMESTAMP");
		case JSON:
			if (format == SqlFormat.POSTGRE_9_2) {
				return "JSON";
			}
			return pick(family, "JSON", "NVARCHAR(MAX)", "JSONB", "CLOB", "TEXT", "CLOB");
		default:
			return pick(family, "LONGTEXT", "NVARCHAR(MAX)", "TEXT", "NCLOB", "TEXT", "CLOB");
		}
	}

	/**
	 * The type text of the object's column in the given database's DDL: the user's own text when
	 * the object has one, the type's native name otherwise.
	 */
	public String toNativeDisplayString(SqlFormat format, SqlObject object) {
		if (object != null && object.isCustom()) {
			return object.getCustomValue();
		}
		return toNativeDisplayString(format);
	}

	private static String family(SqlFormat format) {
		String name = format.name();
		return name.contains("_") ? name.substring(0, name.indexOf('_')) : name;
	}

	private static String pick(String family, String mysql, String mssql, String postgre, String oracle,
			String sybase, String db2) {
		switch (family) {
		case "MYSQL":
			return mysql;
		case "MSSQL":
			return mssql;
		case "POSTGRE":
			return postgre;
		case "ORACLE":
			return oracle;
		case "SYBASE":
			return sybase;
		default:
			return db2;
		}
	}
}
