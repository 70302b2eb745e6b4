/*
 * Walks a data model tree from its root, checking that datasets named by joins and column
 * references are known in the enclosing scope, that joined sources can be read, and that join keys
 * name real columns. Scope is a map from dataset name to Dataset: join nodes extend a copy of it
 * and pass that down, union nodes pass it unchanged to each field, and column references only read
 * it. Each problem becomes a diagnostic appended to one shared list, which collect returns after
 * the walk.
 */
package t3.utils.ak.errors;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;

import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.JoinKey;
import t3.utils.datamodel.JoinLookup;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.Placeholder;
import t3.utils.datamodel.Query;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;
import t3.utils.ak.errors.detail.JoinColumnError;
import t3.utils.ak.errors.detail.JoinConditionError;
import t3.utils.ak.errors.detail.MissingColumnError;
import t3.utils.ak.errors.detail.PlaceholderError;
import t3.utils.ak.errors.detail.ReadFailure;
import t3.utils.ak.errors.detail.UnresolvedDatasetError;
import t3.utils.ak.errors.detail.UnresolvedSourceError;

class ErrorCollector {

    /**
     * Shared list that the visit methods append to; collect returns this same list, so a second
     * collect call on one instance would append duplicates.
     */
    private final List diagnostics;
    private final JoinLookup joinLookup;
    private final DataModel model;
    final ErrorAnalyzer owner;

    ErrorCollector(ErrorAnalyzer owner, DataModel model) {
        this.owner = owner;
        this.diagnostics = new ArrayList();
        this.model = model;
        this.joinLookup = new JoinLookup(model);
    }

    public List collect() {
        // The walk starts with an empty scope, so a column reference reached before any join
        // resolves no dataset and yields an UnresolvedSourceError.
        visitNode(this.model.getRoot(), Collections.emptyMap());
        return this.diagnostics;
    }

    /**
     * Nodes of any other type are skipped without a diagnostic.
     */
    private void visitNode(ModelNode node, Map currentContext) {
        if (node instanceof JoinNode) {
            this.visitJoinNode((JoinNode) node, currentContext);
        } else if (node instanceof UnionNode) {
            this.visitUnionNode((UnionNode) node, currentContext);
        } else if (node instanceof ColumnRef) {
            this.visitColumnRef((ColumnRef) node, currentContext);
        }

    }

    // Each joined source is added to a copy of the context, so later conditions and child nodes can resolve it by name.
    private void visitJoinNode(JoinNode node, Map outerContext) {
        // Copying keeps names added here from leaking into sibling branches that share the outer
        // map.
        Map context = new HashMap(outerContext);
        Join join = node.getJoin();
        // The left dataset is checked only when the lookup finds this join; an unknown left id
        // then yields UnresolvedDatasetError, while a join the lookup does not find skips this
        // check.
        if (this.joinLookup.find(join) != null && !context.containsKey(join.getLeftDatasetId())) {
            this.diagnostics.add(new UnresolvedDatasetError(join, join.getLeftDatasetId()));
        }

        // An unreadable right source is left out of scope, so unless the left id is null, the key
        // check below also reports a JoinConditionError next to the read or placeholder
        // diagnostic.
        if (this.checkAccessible(join.getRightSource())) {
            context.put(join.getRightSource().getName(), join.getRightSource());
        }

        if (!this.relationMatches(join, context)) {
            this.diagnostics.add(new JoinConditionError(join));
        }

        // Conditions are handled in list order, each adding its source to scope before its own
        // keys are checked, so a later condition may name an earlier condition's source as its
        // dataset id but not the reverse.
        Iterator conditionIterator = join.getConditions().iterator();

        while (conditionIterator.hasNext()) {
            JoinCondition condition = (JoinCondition) conditionIterator.next();
            if (!context.containsKey(condition.getDatasetId())) {
                this.diagnostics.add(new UnresolvedDatasetError(join, condition.getDatasetId()));
            }

            if (this.checkAccessible(condition.getSource())) {
                context.put(condition.getSource().getName(), condition.getSource());
            }

            if (!this.joinConditionMatches(condition, context)) {
                this.diagnostics.add(new JoinColumnError(join, condition));
            }
        }

        // The child sees a copy of the scope holding the readable sources of this join and its
        // conditions.
        if (node.getJoin() != null) {
            this.visitNode(node.getChild(), new HashMap(context));
        }

    }

    private void visitColumnRef(ColumnRef node, Map outerContext) {
        String datasetId = node.getSourceColumn().getDatasetName();
        // A reference resolves only when its dataset name is in scope and its column name is
        // neither null nor empty; otherwise the else branch reports an UnresolvedSourceError, even
        // when only the column name is empty.
        if (outerContext.containsKey(datasetId) && !Strings.isNullOrEmpty(node.getSourceColumn().getColumnName())) {
            try {
                Dataset thisSource = (Dataset) outerContext.get(datasetId);
                if (!this.owner.metadata.getColumns(thisSource).contains(node.getSourceColumn().getColumnName())) {
                    this.diagnostics.add(new MissingColumnError(node));
                }
            } catch (Exception e) {
                org.pmw.tinylog.Logger.error("An error occurred while fetching SQL metadata", new Object[]{e});
                this.diagnostics.add(new MissingColumnError(node));
            }
        } else {
            this.diagnostics.add(new UnresolvedSourceError(node));
        }

    }

    /**
     * Union fields are visited in order with the same scope; only each pair's value is visited,
     * its key is not used.
     */
    private void visitUnionNode(UnionNode node, Map outerContext) {
        Iterator pairIterator = node.getFields().iterator();

        while (pairIterator.hasNext()) {
            Pair pair = (Pair) pairIterator.next();
            this.visitNode((ModelNode) pair.getValue(), outerContext);
        }

    }

    // Returns false when the source cannot be read; the failure is recorded as a diagnostic.
    private boolean checkAccessible(Dataset source) {
        // Placeholders are always rejected; tables and queries are probed by fetching their
        // columns and discarding the result, and any other Dataset type passes unchecked.
        if (source instanceof Placeholder) {
            this.diagnostics.add(new PlaceholderError((Placeholder) source));
            return false;
        } else if (source instanceof TableDataset) {
            TableDataset thisTable = (TableDataset) source;

            try {
                this.owner.metadata.getColumns(thisTable);
            } catch (Exception e) {
                this.diagnostics.add(new ReadFailure(thisTable));
                return false;
            }
        } else if (source instanceof Query) {
            Query thisQuery = (Query) source;

            try {
                this.owner.metadata.getColumns(thisQuery);
            } catch (Exception e) {
                this.diagnostics.add(new ReadFailure(thisQuery));
                return false;
            }
        }

        return true;
    }

    // A missing left dataset id means there is nothing to match against.
    private boolean joinKeysMatch(String leftDatasetId, String rightDatasetId, List equalityConditions, Map outerContext) {
        if (leftDatasetId == null) {
            return true;
        } else if (!outerContext.containsKey(leftDatasetId)) {
            return false;
        } else if (!outerContext.containsKey(rightDatasetId)) {
            return false;
        } else {
            List aColumns = new ArrayList();
            List bColumns = new ArrayList();

            // If the left fetch throws, neither list is filled; if the right fetch throws, only
            // the left is; either way the failure is just logged and keys on the empty side cannot
            // match.
            try {
                aColumns.addAll(this.owner.metadata.getColumns((Dataset) outerContext.get(leftDatasetId)));
                bColumns.addAll(this.owner.metadata.getColumns((Dataset) outerContext.get(rightDatasetId)));
            } catch (Exception e) {
                org.pmw.tinylog.Logger.error("An error occurred while fetching SQL metadata", new Object[]{e});
            }

            // Each key needs its child column among the right dataset's columns and its parent
            // column among the left's; a null or empty key list counts as a mismatch. For example
            // the key (parent id, child user_id) matches when the left has id and the right has
            // user_id.
            return equalityConditions != null && !equalityConditions.isEmpty() ? ((List<JoinKey>) equalityConditions).stream().allMatch((p) -> {
                return bColumns.contains(p.getChildColumn()) && aColumns.contains(p.getParentColumn());
            }) : false;
        }
    }

    private boolean joinConditionMatches(JoinCondition condition, Map currentContext) {
        // For a condition, its dataset id is the left side and its own source the right.
        return this.joinKeysMatch(condition.getDatasetId(), condition.getSource().getName(), condition.getKeys(), currentContext);
    }

    private boolean relationMatches(Join relation, Map currentContext) {
        // For the join itself, the left dataset id is matched against the join's right source.
        return this.joinKeysMatch(relation.getLeftDatasetId(), relation.getRightSource().getName(), relation.getKeys(), currentContext);
    }
}
