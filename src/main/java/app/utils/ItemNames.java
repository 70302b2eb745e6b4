package app.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * How a kind of item is named in texts: "query" / "queries", "script" / "scripts". The display
 * forms start with a capital ("Query"); the plain ones are as given (lower case). toString() gives
 * the singular, for use inside sentences.
 */
public final class ItemNames {

	private final String singular;
	private final String plural;

	/**
	 * @param singular the name of one item, in lower case
	 * @param plural   the name of several items, in lower case
	 */
	public ItemNames(String singular, String plural) {
		this.singular = singular;
		this.plural = plural;
	}

	/** The name of one item with a capital, e.g. "Query". */
	public String getDisplayName() {
		return StringUtils.capitalize(singular);
	}

	public String displayName() {
		return getDisplayName();
	}

	public String getName() {
		return getDisplayName();
	}

	public String getSingularName() {
		return getDisplayName();
	}

	public String value() {
		return getDisplayName();
	}

	/** The name of one item in lower case, e.g. "query". */
	public String getLowerName() {
		return singular;
	}

	/** The name of several items in lower case, e.g. "queries". */
	public String getPluralName() {
		return plural;
	}

	/** The name of several items with a capital, e.g. "Queries". */
	public String pluralDisplayName() {
		return StringUtils.capitalize(plural);
	}

	@Override
	public String toString() {
		return singular;
	}
}
