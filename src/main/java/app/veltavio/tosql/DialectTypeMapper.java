/*
 * Gives each document value kind a fixed SQL column type tagged with the SqlType passed in. Each
 * call builds a new SqlTypeDefinition, and the map methods only delegate to the named type
 * builders. Strings and embedded documents share one column type and differ only in their display
 * string.
 */
package app.veltavio.tosql;

class DialectTypeMapper implements SqlTypeMapping {
	
	final SqlType sqlType;
	
	DialectTypeMapper(final SqlType sqlType) {
		this.sqlType = sqlType;
	}

	public SqlTypeDefinition nvarcharMaxType() {
		return new SqlTypeDefinition(sqlType, "NVARCHAR(MAX)");
	}
	
	public SqlTypeDefinition bitType() {
		return new SqlTypeDefinition(sqlType, "BIT");
	}
	
	public SqlTypeDefinition varbinaryMaxType() {
		return new SqlTypeDefinition(sqlType, "VARBINARY(MAX)");
	}
	
	public SqlTypeDefinition varbinary12Type() {
		// Sized for a BSON object id, which is always 12 bytes.
		return new SqlTypeDefinition(sqlType, "VARBINARY(12)");
	}
	
	public SqlTypeDefinition datetime2Type() {
		// A precision of 3 keeps fractional seconds to the millisecond.
		return new SqlTypeDefinition(sqlType, "DATETIME2(3)");
	}

	public SqlTypeDefinition doublePrecisionType() {
		return new SqlTypeDefinition(sqlType, "DOUBLE PRECISION");
	}

	public SqlTypeDefinition integerType() {
		return new SqlTypeDefinition(sqlType, "INTEGER");
	}

	public SqlTypeDefinition jsonType() {
		// Uses the same SQL name as strings, but the display string marks the column as JSON, so
		// getSqlName matches while getDisplayString differs.
		return new SqlTypeDefinition(sqlType, "NVARCHAR(MAX)", "NVARCHAR(MAX) (JSON)");
	}

	public SqlTypeDefinition bigintType() {
		return new SqlTypeDefinition(sqlType, "BIGINT");
	}

	@Override 
	public Object mapInt64() {
		return bigintType();
	}
	
	@Override 
	public Object mapDocument() {
		return jsonType();
	}

	@Override 
	public Object mapInt32() {
		return integerType();
	}

	@Override 
	public Object mapDouble() {
		return doublePrecisionType();
	}

	@Override 
	public Object mapDate() {
		return datetime2Type();
	}

	@Override 
	public Object mapObjectId() {
		return varbinary12Type();
	}

	@Override 
	public Object mapBinary() {
		return varbinaryMaxType();
	}

	@Override 
	public Object mapBoolean() {
		return bitType();
	}

	@Override 
	public Object mapString() {
		return nvarcharMaxType();
	}
}
