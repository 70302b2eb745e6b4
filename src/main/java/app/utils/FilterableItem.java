package app.utils;

/**
 * An item of a list that a filter field narrows down: the filter words are matched against its
 * text.
 */
public interface FilterableItem {

    /**
     * @return the text the filter words are matched against
     */
    String getFilterableText();
}
