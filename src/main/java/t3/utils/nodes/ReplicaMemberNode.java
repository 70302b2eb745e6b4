package t3.utils.nodes;

import app.utils.connman.model.ReplicaSetMemberDescription;

/**
 * A member of a connection's replica set, listed in the connection's tree under the members
 * folder of its connection node.
 */
public class ReplicaMemberNode extends ConnectionTreeNode {

    private final ReplicaSetMemberDescription member;

    public ReplicaMemberNode(ReplicaSetMemberDescription member, ConnectionTreeNode membersFolder) {
        super(member.toString(), membersFolder);
        this.member = member;
    }

    /** The server of the replica set that this node stands for. */
    public ReplicaSetMemberDescription getMember() {
        return member;
    }
}
