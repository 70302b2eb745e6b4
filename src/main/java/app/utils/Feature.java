package app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The licensed features. Each feature names the lowest edition that enables it; every higher
 * edition enables it too. The free edition enables none of them.
 */
public enum Feature {
	COLLECTION_TAB("The Collection Tab", Edition.CORE),
	VISUAL_QUERY_BUILDER("The Visual Query Builder", Edition.CORE),
	AGGREGATION_EDITOR("The Aggregation Editor", Edition.CORE),
	IMPORT_FROM_ANOTHER_COLLECTION("Import from another collection", Edition.CORE),
	IMPORT_FROM_CSV("Import from CSV", Edition.CORE),
	IMPORT_FROM_JSON("Import from JSON", Edition.CORE),
	IMPORT_FROM_MONGODUMP_ARCHIVE("Import from a mongodump archive", Edition.CORE),
	IMPORT_FROM_MONGODUMP_FOLDER("Import from a mongodump folder", Edition.CORE),
	EXPORT_AGGREGATION_QUERY("Export of aggregation query results", Edition.CORE),
	EXPORT_CURRENT_CURSOR("Export of the current cursor", Edition.CORE),
	EXPORT_FIND_QUERY("Export of find query results", Edition.CORE),
	EXPORT_SELECTED_DOCUMENTS("Export of selected documents", Edition.CORE),
	TASKS("Tasks and scheduling", Edition.CORE),
	INTELLISHELL("IntelliShell", Edition.CORE),
	INTELLISHELL_SCRIPT_TASK("IntelliShell script tasks", Edition.CORE),
	IN_PLACE_EDITING("In-place editing", Edition.CORE),
	MAP_REDUCE("Map-Reduce", Edition.CORE),
	QUERY_PROFILER("The Query Profiler", Edition.CORE),
	VISUAL_EXPLAIN("Visual Explain", Edition.CORE),
	READ_ONLY_LOCK("Read-only connections", Edition.CORE),
	USERS_TAB("User management", Edition.CORE),
	ROLES_TAB("Role management", Edition.CORE),
	SAVED_QUERIES_AND_HISTORY("Saved queries and query history", Edition.CORE),
	SESSION_RESTORE("Session restore", Edition.CORE),
	TABLE_VIEW_SEARCH("Table View search", Edition.CORE),
	TREE_VIEW_SEARCH("Tree View search", Edition.CORE),
	TOGGLE_EMBEDDED_FIELDS("Showing all embedded fields", Edition.CORE),
	TAB_COLORING("Tab coloring", Edition.CORE),
	CONNECTION_COLORING("Connection coloring", Edition.CORE),
	COPY_INDEX("Copying indexes", Edition.CORE),
	VALUE_SEARCH("Value Search", Edition.CORE),
	SQL_QUERY("SQL Query", Edition.PRO),
	SQL_IMPORT("SQL Import", Edition.PRO),
	SCHEMA_EXPLORER("The Schema Explorer", Edition.PRO),
	COMPARE_AND_SYNC("Data Compare and Sync", Edition.PRO),
	AI_HELPER("The AI Helper", Edition.PRO),
	SQL_MIGRATION("SQL Migration", Edition.ENTERPRISE),
	ORACLE_DB("Oracle connections", Edition.ENTERPRISE),
	DB2("DB2 connections", Edition.ENTERPRISE),
	SYBASE_DB("Sybase connections", Edition.ENTERPRISE),
	PYLO("Migration of nested fields", Edition.ENTERPRISE),
	DATA_MASKING("Data Masking", Edition.ENTERPRISE),
	RESCHEMA("Reschema", Edition.ENTERPRISE),
	KERBEROS_AND_LDAP_AUTH("Kerberos, LDAP and AWS (IAM) authentication", Edition.ENTERPRISE),
	TEAM_SHARING("Team Sharing", Edition.ENTERPRISE),
	TEAM_SHARING_COPY_CONNECTION_PASSWORD("Sharing connection passwords", Edition.ENTERPRISE),
	SHAREABLE_TASKS("Shareable tasks", Edition.ENTERPRISE);

	private final String feature;
	private final Edition minimumEdition;

	Feature(String feature, Edition minimumEdition) {
		this.feature = feature;
		this.minimumEdition = minimumEdition;
	}

	/**
	 * The feature's name as shown in upgrade messages.
	 */
	public String getFeature() {
		return feature;
	}

	/**
	 * The lowest edition that enables this feature.
	 */
	public Edition minimumEnablingEdition() {
		return minimumEdition;
	}

	/**
	 * All editions that enable this feature, lowest first.
	 */
	public List<Edition> getEnablingEditions() {
		List<Edition> editions = new ArrayList<>();
		for (Edition e : Edition.values()) {
			if (isEnabledIn(e)) {
				editions.add(e);
			}
		}
		return editions;
	}

	/**
	 * Whether the effective licence's edition enables this feature.
	 */
	public boolean isEnabled() {
		return AppInfo.hasFeature(this);
	}

	/**
	 * Whether the effective licence's edition enables this feature; unless includeHidden is set,
	 * a feature that is hidden (see AppInfo.isFeatureVisible) also counts as not enabled.
	 */
	public boolean isEnabled(boolean includeHidden) {
		return AppInfo.hasFeature(this) && (includeHidden || AppInfo.isFeatureVisible(this));
	}

	/**
	 * Whether the given edition enables this feature; no edition (null) enables nothing.
	 */
	public boolean isEnabledIn(Edition edition) {
		return edition != null && edition != Edition.FREE && edition.compareTo(minimumEdition) >= 0;
	}
}
