/*
 * Writes three connection files to a temporary folder, two readable and one malformed. It checks
 * that parseConnectionFiles turns the readable ones into Connection2 objects in the order given
 * and skips the broken one. The tunnelled file covers host, port, TLS, user, auth source,
 * mechanism and SSH settings. The plain file checks that an empty mechanism and user mean no
 * authentication, and that a NONE tunnel means no SSH.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.ssh.SshAuthMethod;

class CompassConnectionSourceTest {

    @TempDir
    Path dir;

    @Test
    void compassConnectionFilesBecomeConnectionsAndBrokenFilesAreSkipped() throws Exception {
        // The name has spaces around it, which the parse is expected to trim to Reports.
        Path tunnelled = Files.writeString(dir.resolve("a.json"), "{\"name\": \" Reports \", \"hostname\": \"db.example\", \"port\": 27018,"
            + " \"ssl\": true, \"mongodbUsername\": \"ann\", \"authSource\": \"admin\", \"authMechanism\": \"SCRAM-SHA-256\","
            + " \"sshTunnel\": \"USER_IDENTITY_FILE\", \"sshTunnelHostname\": \"bastion\", \"sshTunnelPort\": \"2222\","
            + " \"sshTunnelUsername\": \"ops\"}");
        Path plain = Files.writeString(dir.resolve("b.json"), "{\"name\": \"Local\", \"hostname\": \"localhost\", \"port\": 27017,"
            + " \"authMechanism\": \"\", \"mongodbUsername\": \"\", \"sshTunnel\": \"NONE\"}");
        Path broken = Files.writeString(dir.resolve("c.json"), "{ not json");

        // The broken file sits between the two good ones, so skipping it must neither drop nor
        // reorder the rest.
        List<Connection2> connections = CompassConnectionSource.getInstance().parseConnectionFiles(List.of(tunnelled, broken, plain));

        assertEquals(2, connections.size(), "the broken file is skipped");
        Connection2 reports = connections.get(0);
        assertEquals("Reports", reports.getName());
        // A single hostname gives a standalone cluster.
        assertEquals(ClusterKind.STANDALONE, reports.getClusterKind());
        assertEquals("db.example", reports.getStandaloneServer().getHost());
        assertEquals(27018, reports.getStandaloneServer().getPort());
        assertTrue(reports.isSsl());
        // The SCRAM-SHA-256 string maps to AuthMechanism.SHA256.
        assertEquals(AuthMechanism.SHA256, reports.getAuthMechanism());
        assertEquals("ann", reports.getUsername());
        assertEquals("admin", reports.getAuthSource());
        assertTrue(reports.isSshEnabled());
        // An identity-file tunnel becomes private-key authentication.
        assertEquals(SshAuthMethod.PRIVATE_KEY, reports.getSshAuthMethod());
        assertEquals("bastion", reports.getSshAddress());
        // The SSH port stays the string it was in the file.
        assertEquals("2222", reports.getSshPort());
        assertEquals("ops", reports.getSshUser());

        Connection2 local = connections.get(1);
        assertEquals(AuthMechanism.NONE, local.getAuthMechanism(), "no mechanism and no user means no authentication");
        assertEquals(false, local.isSshEnabled());
        assertEquals("MongoDB Compass", CompassConnectionSource.getInstance().getSourceName());
    }
}
