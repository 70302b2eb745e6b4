package t3.utils.datamodel;

/**
 * A join and the node that is built from each of its rows.
 */
public class JoinNode implements Node2 {

    private final Join join;
    private final Node2 child;

    public JoinNode(Join join, Node2 child) {
        this.join = join;
        this.child = child;
    }

    public Join getJoin() {
        return join;
    }

    public Node2 getChild() {
        return child;
    }
}
