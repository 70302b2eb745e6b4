package app.utils.docsview;

/**
 * The kind of results view: the results of a collection tab, of a map-reduce job, of IntelliShell
 * or of an SQL query.
 */
public enum DocsViewType {
	DEFAULT,
	MAP_REDUCE,
	INTELLISHELL,
	SQL_QUERY
}
