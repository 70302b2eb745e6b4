package app.utils;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Small helpers for collections, predicates and causes of exceptions.
 */
public class ExceptionUtils {

	private ExceptionUtils() {
	}

	/**
	 * The first throwable in the cause chain (the throwable itself included) of the given type, or
	 * null.
	 */
	public static <T extends Throwable> T findCause(Throwable throwable, Class<T> type) {
		for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (type.isInstance(t)) {
				return type.cast(t);
			}
		}
		return null;
	}

	/**
	 * The elements of the given type, in order.
	 */
	public static <T> List<T> filterByType(Collection<?> items, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Object item : items) {
			if (type.isInstance(item)) {
				result.add(type.cast(item));
			}
		}
		return result;
	}

	public static <T> List<T> ofType(Collection<?> items, Class<T> type) {
		return filterByType(items, type);
	}

	/**
	 * The elements without repeats, in the order of their first occurrence.
	 */
	public static <T> List<T> distinct(Collection<T> items) {
		return new ArrayList<>(new LinkedHashSet<>(items));
	}

	/**
	 * The elements by their key; a later element with the same key replaces an earlier one.
	 */
	public static <K, V> Map<K, V> indexBy(Collection<V> items, Function<V, K> key) {
		Map<K, V> map = new LinkedHashMap<>();
		for (V item : items) {
			map.put(key.apply(item), item);
		}
		return map;
	}

	public static <T> Predicate<T> negate(Predicate<T> predicate) {
		return predicate.negate();
	}

	/**
	 * A consumer that ignores what it is given.
	 */
	public static <T> Consumer<T> noopConsumer() {
		return t -> {
		};
	}

	/**
	 * The bytes of a Base64 text.
	 */
	public static byte[] decode(String base64) {
		return Base64.getDecoder().decode(base64);
	}
}
