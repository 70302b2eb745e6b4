package t3.compare;

import java.util.List;

import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.comparison.FieldMatcher;
import app.comparison.FieldMatcherList;
import app.comparison.MatchType;
import app.utils.document.DiffStatus;
import app.utils.document.DocNode;
import app.utils.document.RootNode;

/**
 * Compares two document trees field by field and marks every node with its difference: the same
 * on both sides, differing (on the source or the target side), or present on one side only. The
 * configuration says which fields count, whether numbers of different types are equal, the float
 * tolerance, and whether a null field is the same as a missing one.
 */
public class NodeComparator {

    private final ComparisonConfig config;

    public NodeComparator(ComparisonConfig config) {
        this.config = config;
    }

    /**
     * Marks the nodes of both trees; the roots end IDENTICAL when no compared field differs.
     *
     * @param ignoredFields the paths left out of the comparison
     */
    public void compare(RootNode source, RootNode target, FieldMatcherList ignoredFields) {
        boolean identical = compareChildren(source, target, ignoredFields);
        source.setMatchMode(identical ? DiffStatus.IDENTICAL : DiffStatus.DIFFERING_SOURCE_SIDE);
        target.setMatchMode(identical ? DiffStatus.IDENTICAL : DiffStatus.DIFFERING_TARGET_SIDE);
    }

    private boolean compareNodes(DocNode source, DocNode target, FieldMatcherList ignoredFields) {
        boolean identical;
        if (source.isContainer() && target.isContainer() && source.getType() == target.getType()) {
            identical = compareChildren(source, target, ignoredFields);
        } else {
            identical = source.getType() == target.getType() && source.valueEquals(target)
                    || numbersEqual(source.getValue(), target.getValue());
        }
        source.setMatchMode(identical ? DiffStatus.IDENTICAL : DiffStatus.DIFFERING_SOURCE_SIDE);
        target.setMatchMode(identical ? DiffStatus.IDENTICAL : DiffStatus.DIFFERING_TARGET_SIDE);
        return identical;
    }

    private boolean compareChildren(DocNode source, DocNode target, FieldMatcherList ignoredFields) {
        boolean identical = true;
        for (DocNode child : (List<DocNode>) source.getChildren()) {
            if (!isCompared(child, ignoredFields)) {
                continue;
            }
            DocNode other = target.findChild(child.getName());
            if (other == null) {
                if (isNullAsMissing(child)) {
                    child.setMatchMode(DiffStatus.IDENTICAL);
                } else {
                    mark(child, DiffStatus.SOURCE_ONLY_SOURCE_SIDE);
                    identical = false;
                }
            } else if (!compareNodes(child, other, ignoredFields)) {
                identical = false;
            }
        }
        for (DocNode child : (List<DocNode>) target.getChildren()) {
            if (isCompared(child, ignoredFields) && source.findChild(child.getName()) == null) {
                if (isNullAsMissing(child)) {
                    child.setMatchMode(DiffStatus.IDENTICAL);
                } else {
                    mark(child, DiffStatus.TARGET_ONLY_TARGET_SIDE);
                    identical = false;
                }
            }
        }
        return identical;
    }

    /** A null field on one side counts as the missing field of the other when the settings say so. */
    private boolean isNullAsMissing(DocNode node) {
        return config.isTreatNullAsMissing() && !node.isContainer() && node.getValue() == null;
    }

    /**
     * Only the listed fields with SPECIFIC_FIELDS (and the documents they lie in, whose other
     * fields are left out); otherwise every field but the ignored ones.
     */
    private boolean isCompared(DocNode node, FieldMatcherList ignoredFields) {
        String path = node.getPath();
        if (config.getCompareMode() == CompareMode.SPECIFIC_FIELDS) {
            for (FieldMatcher field : config.getComparisonFields()) {
                if (node.isContainer() && (field.fieldName.startsWith(path + ".") || field.jS == MatchType.ANY_OCCURRENCE)) {
                    return true;
                }
            }
            return isListed(node);
        }
        return ignoredFields == null || !ignoredFields.containsPath(path);
    }

    /** Whether the node is a listed field of SPECIFIC_FIELDS or lies in one. */
    private boolean isListed(DocNode node) {
        return config.getComparisonFields().containsPath(node.getPath()) || node.getParent() != null
                && !(node.getParent() instanceof RootNode) && isListed(node.getParent());
    }

    /**
     * Numbers of different types (1, NumberLong(1), 1.0) are equal when the settings say so;
     * with the float tolerance, two doubles whose difference relative to the larger is within it
     * are equal too (1000000.0 and 1000001.0 with 10^-6).
     */
    private boolean numbersEqual(Object source, Object target) {
        if (!(source instanceof Number) || !(target instanceof Number)) {
            return false;
        }
        double difference = Math.abs(((Number) source).doubleValue() - ((Number) target).doubleValue());
        if (config.isCompareFloatsWithTolerance() && source instanceof Double && target instanceof Double) {
            return difference <= config.getFloatComparisonTolerance()
                    * Math.max(Math.abs((Double) source), Math.abs((Double) target));
        }
        // a double holds no more than 53 bits: Int64 values beyond them are told apart by their long values
        return config.isNumbersEqual() && difference == 0
                && ((Number) source).longValue() == ((Number) target).longValue();
    }

    private static void mark(DocNode node, DiffStatus status) {
        node.setMatchMode(status);
        for (DocNode child : (List<DocNode>) node.getChildren()) {
            mark(child, status);
        }
    }
}
