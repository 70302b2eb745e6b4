package app.utils.sqlexport;

/**
 * The kind of SQL statement a planned step of the export runs.
 */
public enum StatementType {
	CREATE_TABLE,
	ALTER_TABLE,
	DROP_TABLE,
	INSERT_INTO
}
