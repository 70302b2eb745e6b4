package app.utils.sqlexport;

/**
 * The properties of an export unit whose change is told to the unit's listeners.
 */
public enum SessionProperty {
	/** The SQL database the unit writes to. */
	TargetDatabase,
	/** The .sql file the unit writes to. */
	TargetFilePath
}
