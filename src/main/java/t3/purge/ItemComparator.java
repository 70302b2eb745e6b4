package t3.purge;

import java.util.Comparator;

import t3.compare.model.state.ComparisonState;

/**
 * Orders ComparisonState values by the string of left id followed by right id. A null id counts as
 * "".
 */
class ItemComparator implements Comparator {

    final HistorySet historySet;

    ItemComparator(HistorySet historySet) {
        this.historySet = historySet;
    }

    public int compareKeys(ComparisonState a, ComparisonState b) {
        String s1 = (a.getLeftId() == null ? "" : a.getLeftId().toString()) + (a.getRightId() == null ? "" : a.getRightId().toString());
        String s2 = (b.getLeftId() == null ? "" : b.getLeftId().toString()) + (b.getRightId() == null ? "" : b.getRightId().toString());
        // This is a plain string comparison, so "10" sorts before "9". Pairs whose concatenations
        // match, like "1"+"23" and "12"+"3", compare equal.
        return s1.compareTo(s2);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareKeys((ComparisonState) a, (ComparisonState) b);
    }
}
