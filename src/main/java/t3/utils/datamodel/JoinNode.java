package t3.utils.datamodel;

/**
 * A join and the node that is built from each of its rows.
 */
public class JoinNode implements ModelNode {

    private Join join;
    private ModelNode child;

    public JoinNode(Join join, ModelNode child) {
        this.join = join;
        this.child = child;
    }

    public Join getJoin() {
        return join;
    }

    public void setJoin(Join join) {
        this.join = join;
    }

    public ModelNode getChild() {
        return child;
    }

    /** Sets what is built from each row of the join; null builds nothing. */
    public void setChild(ModelNode child) {
        this.child = child;
    }
}
