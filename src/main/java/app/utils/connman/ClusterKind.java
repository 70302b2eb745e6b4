package app.utils.connman;

/**
 * The kind of deployment a connection points at, in the order the connection dialog lists them.
 */
public enum ClusterKind {
    STANDALONE("Standalone"),
    REPLICA_SET("Replica Set"),
    SHARDED_CLUSTER("Sharded Cluster"),
    DNS_SEEDLIST("DNS Seedlist (SRV)");

    private final String description;

    ClusterKind(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isStandalone() {
        return this == STANDALONE;
    }

    public boolean isReplicaSet() {
        return this == REPLICA_SET;
    }

    public boolean isDNSSeedlist() {
        return this == DNS_SEEDLIST;
    }
}
