/*
 * Each constant fixes three strings when the enum loads, and the getters return them as given. The
 * order of the constructor arguments is id, label, tooltip. The id is a camel-case string distinct
 * from the constant's own name(): QUERY_PROFILER records "queryProfiler".
 */
package app.utils;

/**
 * The items of the global toolbar: the label each shows, its tooltip, and the id that usage
 * analytics record for it.
 */
public enum FeatureRegistry
{
	/**
	 * The ids of all the constants differ from one another. The labels do as well, so either can
	 * tell the items apart.
	 */
	CONNECT("connect", "Connect", "Connect to a server"),
	COLLECTION("collection", "Collection", "Open a collection tab"),
	INTELLISHELL("intellishell", "IntelliShell", "Open the built-in shell"),
	SQL("sql", "SQL", "Query collections with SQL"),
	AGGREGATE("aggregate", "Aggregate", "Build an aggregation pipeline"),
	/**
	 * The label is shorter than the constant name suggests: "Profiler", not "Query Profiler".
	 */
	QUERY_PROFILER("queryProfiler", "Profiler", "Profile the queries of a database"),
	USERS("users", "Users", "Manage users"),
	ROLES("roles", "Roles", "Manage roles"),
	IMPORT("import", "Import", "Import data"),
	EXPORT("export", "Export", "Export data"),
	DATAMASKING("dataMasking", "Data Masking", "Mask sensitive fields"),
	SQLMIGRATION("sqlMigration", "SQL Migration", "Migrate between SQL databases and collections"),
	SQLTOMONGO("sqlToMongo", "SQL to MongoDB", "Migrate SQL tables into collections"),
	MONGOTOSQL("mongoToSql", "MongoDB to SQL", "Migrate collections into SQL tables"),
	RESCHEMA("reschema", "Reschema", "Restructure the documents of a collection"),
	COMPARE("compare", "Compare", "Compare and synchronise collections"),
	SCHEMA("schema", "Schema", "Analyse the schema of a collection"),
	TASKS("tasks", "Tasks", "Run and schedule tasks"),
	/**
	 * This item shows as "Search", while its id stays "valueSearch".
	 */
	VALUE_SEARCH("valueSearch", "Search", "Search values across databases"),
	FEEDBACK("feedback", "Feedback", "Send feedback"),
	RESUME_TRIAL("resumeTrial", "Resume Trial", "Resume the trial"),
	WANT_MORE("wantMore", "Want More?", "Compare the editions");

	private final String id;
	private final String name;
	private final String toolTipText;

	FeatureRegistry(String id, String name, String toolTipText)
	{
		this.id = id;
		this.name = name;
		this.toolTipText = toolTipText;
	}

	/** The id that usage analytics record for the item. */
	public String getId()
	{
		return id;
	}

	/** The label the toolbar shows. */
	public String getName()
	{
		return name;
	}

	/**
	 * Gives the third constructor argument, shown on hover over the item.
	 */
	public String getToolTipText()
	{
		return toolTipText;
	}
}
