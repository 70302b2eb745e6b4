package t3.utils.filter;

import java.util.Locale;
import java.util.Set;

import app.utils.FilterableItem;

/**
 * Tells whether an item's text holds every one of the filter words.
 */
public class FilterMatcher {

    private final boolean ignoreCase;

    /**
     * @param ignoreCase true to match the words regardless of upper and lower case
     */
    public FilterMatcher(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public boolean matches(FilterableItem item, Set<String> words) {
        String text = item.getFilterableText();
        if (text == null) {
            return words.isEmpty();
        }
        if (ignoreCase) {
            text = text.toLowerCase(Locale.ROOT);
        }
        for (String word : words) {
            if (!text.contains(ignoreCase ? word.toLowerCase(Locale.ROOT) : word)) {
                return false;
            }
        }
        return true;
    }
}
