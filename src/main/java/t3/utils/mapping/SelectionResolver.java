package t3.utils.mapping;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.JoinLookup;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.UnionNode;

/**
 * Finds which datasets of a data model are in scope at a node: those of the join that builds the
 * node and of every join enclosing it.
 */
public class SelectionResolver {

    private final DataModel model;
    private final JoinLookup lookup;

    public SelectionResolver(DataModel model) {
        this.model = model;
        this.lookup = new JoinLookup(model);
    }

    /**
     * The join whose rows build the node: the nearest enclosing join, or the node's own join for a
     * join node; the root join when the node is not in the model.
     */
    public Join sourcesOf(ModelNode node) {
        Join found = find(model.getRoot(), node, model.getRoot().getJoin());
        return found != null ? found : model.getRoot().getJoin();
    }

    private static Join find(ModelNode current, ModelNode target, Join enclosing) {
        if (current == null) return null;
        if (current instanceof JoinNode) enclosing = ((JoinNode) current).getJoin();
        if (current == target) return enclosing;
        if (current instanceof JoinNode) return find(((JoinNode) current).getChild(), target, enclosing);
        if (current instanceof UnionNode) {
            for (Pair<String, ModelNode> field : ((UnionNode) current).getFields()) {
                Join found = find(field.getValue(), target, enclosing);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The join whose datasets a join's keys refer to: the enclosing join, or the join itself at the
     * root.
     */
    public Join expand(Join join) {
        Join parent = lookup.find(join);
        return parent != null ? parent : join;
    }

    /**
     * The datasets in scope in the join: its source and lookups, then those of the enclosing joins
     * outwards, each once.
     */
    public List<Dataset> resolve(Join join) {
        List<Dataset> sources = new ArrayList<>();
        for (Join j = join; j != null; j = lookup.find(j)) {
            add(sources, j.getRightSource());
            for (JoinCondition condition : j.getConditions()) {
                add(sources, condition.getSource());
            }
        }
        return sources;
    }

    private static void add(List<Dataset> sources, Dataset source) {
        if (source != null && !sources.contains(source)) sources.add(source);
    }
}
