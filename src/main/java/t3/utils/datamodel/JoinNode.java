package t3.utils.datamodel;

/**
 * A join and the node that is built from each of its rows.
 */
public class JoinNode implements Node2 {

    private Join join;
    private Node2 child;

    public JoinNode(Join join, Node2 child) {
        this.join = join;
        this.child = child;
    }

    public Join getJoin() {
        return join;
    }

    public void setJoin(Join join) {
        this.join = join;
    }

    public Node2 getChild() {
        return child;
    }

    /** Sets what is built from each row of the join; null builds nothing. */
    public void setChild(Node2 child) {
        this.child = child;
    }
}
