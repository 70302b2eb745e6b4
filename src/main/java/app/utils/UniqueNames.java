package app.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Makes the names of a batch of items unique, keeping the first of equal names as it is and
 * giving the others the first free "name (1)", "name (2)"... ({@link NameUtils#makeUnique}).
 */
public final class UniqueNames {

	private UniqueNames() {
	}

	/**
	 * @param names the names, in order
	 * @param taken names already in use that none of the results may take
	 * @return one name per given name, in the same order
	 */
	public static List<String> makeUnique(List<String> names, Collection<String> taken) {
		Set<String> used = new HashSet<>(taken);
		List<String> result = new ArrayList<>(names.size());
		for (String name : names) {
			String unique = NameUtils.makeUnique(name, used);
			used.add(unique);
			result.add(unique);
		}
		return result;
	}

	/**
	 * Renames the items whose names repeat among the items of their group, the groups and names
	 * being read through the adapter.
	 */
	public static void makeUnique(List<?> items, UniqueNameAdapter adapter) {
		Map<String, List<Object>> groups = new LinkedHashMap<>();
		for (Object item : items) {
			groups.computeIfAbsent(adapter.getGroupKey(item), key -> new ArrayList<>()).add(item);
		}
		for (List<Object> group : groups.values()) {
			List<String> names = new ArrayList<>(group.size());
			for (Object item : group) {
				names.add(adapter.getName(item));
			}
			List<String> unique = makeUnique(names, List.of());
			for (int i = 0; i < group.size(); i++) {
				if (!unique.get(i).equals(names.get(i))) {
					adapter.setName(group.get(i), unique.get(i));
				}
			}
		}
	}
}
