package app.chart.view;

/**
 * Every callback defaults to a no-op, so implementers override only what they need.
 */
public interface ModelListener {

	/**
	 * Model item collection changed
	 */
	default void onItemsChanged() {
		// nothing by default
	}

	/**
	 * Model selection changed.
	 */
	default void onSelectionChanged() {
		// nothing by default
	}

	/**
	 * A specific item changed.
	 */
	default void onItemChanged() {
		// nothing by default
	}
}
