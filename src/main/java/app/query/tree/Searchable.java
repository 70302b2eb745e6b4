package app.query.tree;

/**
 * Minimal contract implemented by tree consumers that expose an applied filter.
 */
public interface Searchable {
	/**
	 * Indicates whether the surface currently has a user-entered filter.
	 *
	 * @return {@code true} when a filter expression is present.
	 */
	boolean hasFilter();

	/**
	 * Retrieves the filter text.
	 *
	 * @return filter expression.
	 */
	String getFilterText();
}
