package app.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Migrates stored node lists of an older file version: entries that share a name within the same
 * parent get distinct names.
 */
public final class NodeListMigrator {

	private NodeListMigrator() {
	}

	/**
	 * In list order, the first entry of a name in a parent keeps it and the next ones get the
	 * first free suffix: "a", "a", "a" become "a", "a (1)", "a (2)".
	 */
	public static void migrate(List entries, NodeAccessor accessor) {
		Map<String, Set<String>> namesByParent = new HashMap<>();
		for (Object entry : entries) {
			Set<String> taken = namesByParent.computeIfAbsent(accessor.parentIdOf(entry), k -> new HashSet<>());
			String name = accessor.nameOf(entry);
			String unique = NameUtils.makeUnique(name, taken);
			if (!unique.equals(name)) {
				accessor.setNameOf(entry, unique);
			}
			taken.add(unique);
		}
	}
}
