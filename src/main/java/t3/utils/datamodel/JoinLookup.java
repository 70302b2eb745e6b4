package t3.utils.datamodel;

import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.commons.math3.util.Pair;

/**
 * Finds, for each join of a model, the join that encloses it (whose datasets are in scope).
 */
public class JoinLookup {

    private final Map<Join, Join> parents = new IdentityHashMap<>();

    public JoinLookup(DataModel model) {
        index(model.getRoot(), null);
    }

    private void index(ModelNode node, Join enclosing) {
        if (node instanceof JoinNode) {
            Join join = ((JoinNode) node).getJoin();
            if (enclosing != null) {
                parents.put(join, enclosing);
            }
            index(((JoinNode) node).getChild(), join);
        } else if (node instanceof UnionNode) {
            for (Pair<String, ModelNode> field : ((UnionNode) node).getFields()) {
                index(field.getValue(), enclosing);
            }
        }
    }

    /**
     * The enclosing join, or null for the root join and for joins not in the model.
     */
    public Join find(Join join) {
        return parents.get(join);
    }
}
