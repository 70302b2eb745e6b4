package t3.utils.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

/**
 * How documents are built from SQL datasets: a tree whose root join reads the main source and
 * whose nodes give the fields of each document.
 */
public class DataModel {

    private final JoinNode root;

    public DataModel(JoinNode root) {
        this.root = root;
    }

    /**
     * A model of the source alone, with a document that has no fields yet.
     */
    public DataModel(Dataset source) {
        this(new JoinNode(new Join(source, null, new ArrayList<>()), new UnionNode(new ArrayList<>())));
    }

    /**
     * The model as plain maps and lists, equal for equal models.
     */
    public Map<String, Object> toMap() {
        return ModelMaps.node(root);
    }

    public static DataModel fromMap(Map<String, Object> map) {
        return new DataModel((JoinNode) ModelMaps.toNode(map));
    }

    public JoinNode getRoot() {
        return root;
    }

    public Dataset getMainSource() {
        return root.getJoin().getRightSource();
    }

    /**
     * Every dataset of the model, each once: the main source, then the sources of the joins and
     * their conditions, in tree order.
     */
    public List<Dataset> getDatasets() {
        List<Dataset> datasets = new ArrayList<>();
        for (ModelNode node : getNodes()) {
            if (node instanceof JoinNode) {
                Join join = ((JoinNode) node).getJoin();
                addDataset(datasets, join.getRightSource());
                for (JoinCondition condition : join.getConditions()) {
                    addDataset(datasets, condition.getSource());
                }
            }
        }
        return datasets;
    }

    /**
     * Makes every reference to the dataset by name (the columns read from it, and the joins and
     * lookups keyed on it) use the new name.
     */
    public void renameDataset(String oldName, String newName) {
        for (ModelNode node : getNodes()) {
            if (node instanceof ColumnRef) {
                SourceColumn column = ((ColumnRef) node).getSourceColumn();
                if (oldName.equals(column.getDatasetName())) {
                    column.setDatasetName(newName);
                }
            } else if (node instanceof JoinNode) {
                Join join = ((JoinNode) node).getJoin();
                if (oldName.equals(join.getLeftDatasetId())) {
                    join.setLeftDatasetId(newName);
                }
                for (JoinCondition condition : join.getConditions()) {
                    if (oldName.equals(condition.getDatasetId())) {
                        condition.setDatasetId(newName);
                    }
                }
            }
        }
    }

    /**
     * Whether a joined dataset other than the main source is used by no field and by no other
     * join or lookup, so that it can be removed.
     */
    public boolean hasUnusedDatasets() {
        Set<String> used = new HashSet<>();
        used.add(getMainSource().getName());
        for (ModelNode node : getNodes()) {
            if (node instanceof ColumnRef) {
                used.add(((ColumnRef) node).getSourceColumn().getDatasetName());
            } else if (node instanceof JoinNode) {
                Join join = ((JoinNode) node).getJoin();
                used.add(join.getRightSource().getName());
                used.add(join.getLeftDatasetId());
                for (JoinCondition condition : join.getConditions()) {
                    used.add(condition.getDatasetId());
                }
            }
        }
        return getDatasets().stream().anyMatch(d -> !used.contains(d.getName()));
    }

    /**
     * Drops the one-to-one lookups of datasets that are unused (see hasUnusedDatasets), until none
     * is left.
     */
    public void removeUnusedDatasets() {
        while (hasUnusedDatasets()) {
            Set<String> used = new HashSet<>();
            used.add(getMainSource().getName());
            for (ModelNode node : getNodes()) {
                if (node instanceof ColumnRef) {
                    used.add(((ColumnRef) node).getSourceColumn().getDatasetName());
                } else if (node instanceof JoinNode) {
                    Join join = ((JoinNode) node).getJoin();
                    used.add(join.getRightSource().getName());
                    used.add(join.getLeftDatasetId());
                    for (JoinCondition condition : join.getConditions()) {
                        used.add(condition.getDatasetId());
                    }
                }
            }
            boolean removed = false;
            for (ModelNode node : getNodes()) {
                if (node instanceof JoinNode) {
                    removed |= ((JoinNode) node).getJoin().getConditions().removeIf(c -> !used.contains(c.getSource().getName()));
                }
            }
            if (!removed) {
                return;
            }
        }
    }

    private static void addDataset(List<Dataset> datasets, Dataset source) {
        if (!datasets.contains(source)) {
            datasets.add(source);
        }
    }

    /**
     * The document built from each row of the main source; null when the root builds no
     * document.
     */
    public UnionNode getProjection() {
        return root.getChild() instanceof UnionNode ? (UnionNode) root.getChild() : null;
    }

    /**
     * Every node of the tree, parents before their children.
     */
    public List<ModelNode> getNodes() {
        List<ModelNode> nodes = new ArrayList<>();
        collect(root, nodes);
        return nodes;
    }

    private static void collect(ModelNode node, List<ModelNode> nodes) {
        if (node == null) {
            return;
        }
        nodes.add(node);
        if (node instanceof JoinNode) {
            collect(((JoinNode) node).getChild(), nodes);
        } else if (node instanceof UnionNode) {
            for (Pair<String, ModelNode> field : ((UnionNode) node).getFields()) {
                collect(field.getValue(), nodes);
            }
        }
    }

    /**
     * The columns each dataset must be read with, by dataset name: the mapped columns and the key
     * columns of the joins and conditions it takes part in.
     */
    public Map<String, Set<String>> getFieldSets() {
        Map<String, Set<String>> fieldSets = new HashMap<>();
        for (ModelNode node : getNodes()) {
            if (node instanceof ColumnRef) {
                SourceColumn column = ((ColumnRef) node).getSourceColumn();
                fieldsOf(fieldSets, column.getDatasetName()).add(column.getColumnName());
            } else if (node instanceof JoinNode) {
                Join join = ((JoinNode) node).getJoin();
                addKeys(fieldSets, join.getLeftDatasetId(), join.getRightSource().getName(), join.getKeys());
                for (JoinCondition condition : join.getConditions()) {
                    addKeys(fieldSets, condition.getDatasetId(), condition.getSource().getName(), condition.getKeys());
                }
            }
        }
        return fieldSets;
    }

    private static void addKeys(Map<String, Set<String>> fieldSets, String parent, String child, List<JoinKey> keys) {
        for (JoinKey key : keys) {
            if (parent != null) {
                fieldsOf(fieldSets, parent).add(key.getParentColumn());
            }
            fieldsOf(fieldSets, child).add(key.getChildColumn());
        }
    }

    private static Set<String> fieldsOf(Map<String, Set<String>> fieldSets, String dataset) {
        return fieldSets.computeIfAbsent(dataset, k -> new LinkedHashSet<>());
    }
}
