/*
 * Plain constants naming the settings of an export, from source connection to incremental options.
 */
package app.utils.sqlexport;

public enum ExportOption {
	SourceConnectionId, ExportToServer, TargetConnectionId, TargetDirectoryPath, TargetSqlFormat, ExportUnits, IncrementalOptions;
}
