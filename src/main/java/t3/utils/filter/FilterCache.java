package t3.utils.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import app.utils.FilterableItem;

/**
 * Filters items by words and keeps the results of the last few filterings, so typing back to an
 * earlier filter text does not match the items again.
 */
public class FilterCache {

    private final Supplier<FilterMatcher> matcherFactory;

    private final Map<List<Object>, List<FilterableItem>> results;

    /**
     * @param size how many results are kept
     * @param matcherFactory makes the matcher a filtering runs with
     */
    public FilterCache(final int size, Supplier<FilterMatcher> matcherFactory) {
        this.matcherFactory = matcherFactory;
        this.results = new LinkedHashMap<>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > size;
            }
        };
    }

    public Filtering withItems(FilterableItem[] items) {
        return new Filtering(items);
    }

    /**
     * The items of one filtering, waiting for the words.
     */
    public class Filtering {

        private final FilterableItem[] items;

        Filtering(FilterableItem[] items) {
            this.items = items;
        }

        /**
         * @return the items, in their order, whose text holds every word
         */
        public List<FilterableItem> matching(Set<String> words) {
            List<Object> key = Arrays.asList(Arrays.asList(items), words);
            List<FilterableItem> matched = results.get(key);
            if (matched == null) {
                FilterMatcher matcher = matcherFactory.get();
                matched = new ArrayList<>();
                for (FilterableItem item : items) {
                    if (matcher.matches(item, words)) {
                        matched.add(item);
                    }
                }
                results.put(key, matched);
            }
            return matched;
        }
    }
}
