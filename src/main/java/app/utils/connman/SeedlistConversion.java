package app.utils.connman;

import java.util.List;

import app.utils.connman.model.ReplicaSetMemberDescription;

/**
 * The outcome of converting a DNS seedlist connection (mongodb+srv) into a standard one: what its
 * DNS records name, or nothing when they could not be read.
 */
public class SeedlistConversion {

    private final ParsedUri parsedUri;

    SeedlistConversion(ParsedUri parsedUri) {
        this.parsedUri = parsedUri;
    }

    public boolean isConverted() {
        return parsedUri != null;
    }

    public ParsedUri getParsedUri() {
        return parsedUri;
    }

    /**
     * The servers that the seedlist's SRV records name and the options of its TXT record.
     */
    public static class ParsedUri {
        private final List<ReplicaSetMemberDescription> hosts;
        private final String replicaSetName;
        private final boolean serverless;

        ParsedUri(List<ReplicaSetMemberDescription> hosts, String replicaSetName, boolean serverless) {
            this.hosts = hosts;
            this.replicaSetName = replicaSetName;
            this.serverless = serverless;
        }

        public List<ReplicaSetMemberDescription> getHosts() {
            return hosts;
        }

        /** The replicaSet option of the TXT record, or null. */
        public String getReplicaSetName() {
            return replicaSetName;
        }

        /** Whether the TXT record asks for a load balanced (serverless) connection. */
        public boolean isServerless() {
            return serverless;
        }
    }
}
