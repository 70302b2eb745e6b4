package app.utils;

/**
 * What a value search looks at: field values, field names, or both. The constant's name is what
 * a search tab saves in its state.
 */
public enum SearchMode {
    VALUE_NAME("Values and field names"),
    VALUE("Values"),
    NAME("Field names");

    private final String searchType;

    SearchMode(String searchType) {
        this.searchType = searchType;
    }

    /**
     * The entry in the search tab's mode list.
     */
    public String getSearchType() {
        return searchType;
    }
}
