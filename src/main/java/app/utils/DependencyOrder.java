package app.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Orders items so that each comes after the items it depends on.
 */
public final class DependencyOrder {

	private DependencyOrder() {
	}

	/**
	 * The items, each after its dependencies; items keep their order where dependencies allow.
	 * Dependencies that are not among the items are left out.
	 *
	 * @param dependencies the items an item depends on
	 * @param emptyPath makes the (unmodifiable) empty path a walk starts with
	 * @param done the items already placed; they are not placed again
	 * @throws ValidationException when items depend on each other in a cycle
	 */
	public static <T> List<T> orderByDependencies(Collection<T> items, Function<T, ? extends Collection<T>> dependencies,
			Supplier<Set<T>> emptyPath, Set<T> done) throws ValidationException {
		List<T> ordered = new ArrayList<>();
		for (T item : items) {
			place(item, items, dependencies, emptyPath.get(), done, ordered);
		}
		return ordered;
	}

	private static <T> void place(T item, Collection<T> items, Function<T, ? extends Collection<T>> dependencies,
			Set<T> path, Set<T> done, List<T> ordered) throws ValidationException {
		if (done.contains(item)) {
			return;
		}
		if (path.contains(item)) {
			throw new ValidationException("Cyclic dependency at " + item);
		}
		Set<T> nextPath = new HashSet<>(path);
		nextPath.add(item);
		for (T dependency : dependencies.apply(item)) {
			if (items.contains(dependency)) {
				place(dependency, items, dependencies, nextPath, done, ordered);
			}
		}
		done.add(item);
		ordered.add(item);
	}
}
