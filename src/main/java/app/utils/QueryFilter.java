package app.utils;

/**
 * The parts of a find query that the user types: the filter, the projection and the sort.
 */
public enum QueryFilter {
	QUERY("Query"), PROJECTION("Projection"), SORT("Sort");

	private final String description;

	QueryFilter(String description) {
		this.description = description;
	}

	/** The name of the part shown to the user, e.g. in parse error messages. */
	public String getDescription() {
		return description;
	}
}
