package app.query.tree;

import app.utils.gui.LabeledTextField;

/**
 * Minimal {@link Searchable} implementation backed by a {@link LabeledTextField}.
 */
class FilterMatcher implements Searchable {

	/** Input control holding the filter expression. */
	final LabeledTextField searchSource;

	/** Owning presenter. */
	final SharingTreeProvider parent;

	/** Bind a presenter with its corresponding search field. */

    FilterMatcher(SharingTreeProvider owner, LabeledTextField source) {
		this.parent = owner;
		this.searchSource = source;
	}

	/**
	 * Indicates whether the bound search field currently contains a non-empty filter.
	 *
	 * @return {@code true} when the field exposes content.
	 */

    @Override
	public boolean hasFilter() {
		// Whitespace-only text still counts as a filter because only emptiness is checked.
		return !getFilterText().isEmpty();
	}

	/**
	 * Provides the current filter expression, lower-cased for case-insensitive matching.
	 *
	 * @return filter text or an empty string when none.
	 */

    @Override
	public String getFilterText() {
		// Absent text maps to an empty string, so a missing field and an empty field both mean no
		// filter.
		return searchSource.getText().map(String::toLowerCase).orElse("");
	}
}
