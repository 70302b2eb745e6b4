package app.utils;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.utils.document.DocNode;

/**
 * One match of a value search: the field (node) of a document that matched, where it was found,
 * and the ranges of the search text in the field's path and in its value text. Each range is
 * (start, end) with end exclusive.
 */
public class QueryResultRow {

    private final String databaseName;
    private final String collectionName;
    private final DocNode node;
    private final List<Pair<Integer, Integer>> keyMatches;
    private final List<Pair<Integer, Integer>> valueMatches;

    public QueryResultRow(String databaseName, String collectionName, DocNode node,
            List<Pair<Integer, Integer>> keyMatches, List<Pair<Integer, Integer>> valueMatches) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.node = node;
        this.keyMatches = keyMatches;
        this.valueMatches = valueMatches;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public DocNode getNode() {
        return node;
    }

    /** Ranges in the field's path, e.g. "a.b.c". */
    public List<Pair<Integer, Integer>> getKeyMatches() {
        return keyMatches;
    }

    /** Ranges in the field's value text. */
    public List<Pair<Integer, Integer>> getValueMatches() {
        return valueMatches;
    }
}
