package t3.utils.docsview.tableview;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.utils.docsview.TableSortMode;

/**
 * Orders the columns of a table panel by their keys (see {@link DocsField#getAccessor()}).
 */
final class ColumnComparators {

    private ColumnComparators() {
    }

    /**
     * Natural keeps the order of the documents (the sort is stable); Alphabetical orders by name,
     * ignoring case.
     */
    static Comparator<Object> forMode(TableSortMode mode) {
        if (mode == TableSortMode.Alphabetical) {
            return Comparator.comparing(String::valueOf, String.CASE_INSENSITIVE_ORDER);
        }
        return (a, b) -> 0;
    }

    /**
     * Keys found in the saved order come first, by their saved position; the others follow in
     * the given fallback mode, keeping the order of {@code current} for Natural. For example, with
     * the order {b=0, a=1}, the keys [a, c, b] are shown as [b, a, c].
     */
    static Comparator<Object> custom(Map<Object, Integer> order, List<Object> current, TableSortMode fallback) {
        Comparator<Object> rest = fallback == TableSortMode.Alphabetical
            ? forMode(TableSortMode.Alphabetical)
            : Comparator.comparingInt(current::indexOf);
        return (a, b) -> {
            Integer ia = order == null ? null : order.get(a);
            Integer ib = order == null ? null : order.get(b);
            if (ia != null && ib != null) {
                return Integer.compare(ia, ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return rest.compare(a, b);
        };
    }
}
