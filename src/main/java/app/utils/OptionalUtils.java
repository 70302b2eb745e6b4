package app.utils;

import java.util.Optional;

/**
 * Picks among optional values.
 */
public final class OptionalUtils {

	private OptionalUtils() {
	}

	/**
	 * The first of the two that holds a value; the second (empty or not) when the first is empty.
	 */
	public static <T> Optional<T> firstPresent(Optional<T> first, Optional<T> second) {
		return first.isPresent() ? first : second;
	}
}
