package t3.purge;

import java.util.Comparator;

import t3.diff.result.state.ComparisonState;

/**
 * Orders ComparisonState values by the string of source id followed by target id. A null id counts as
 * "".
 */
class ItemComparator implements Comparator {

    final HistorySet historySet;

    ItemComparator(HistorySet historySet) {
        this.historySet = historySet;
    }

    public int compareKeys(ComparisonState a, ComparisonState b) {
        String s1 = (a.getSourceId() == null ? "" : a.getSourceId().toString()) + (a.getTargetId() == null ? "" : a.getTargetId().toString());
        String s2 = (b.getSourceId() == null ? "" : b.getSourceId().toString()) + (b.getTargetId() == null ? "" : b.getTargetId().toString());
        // This is a plain string comparison, so "10" sorts before "9". Pairs whose concatenations
        // match, like "1"+"23" and "12"+"3", compare equal.
        return s1.compareTo(s2);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareKeys((ComparisonState) a, (ComparisonState) b);
    }
}
