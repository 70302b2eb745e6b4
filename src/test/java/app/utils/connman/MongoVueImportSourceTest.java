package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.ssh.SshAuthMethod;

class MongoVueImportSourceTest {

    private static final String CONNECTIONS = "<?xml version=\"1.0\"?>\n<ArrayOfMConnection>\n"
        + "  <MConnection Name=\"prod\" Server=\"db1\" Port=\"27018\" Username=\"ann\" Password=\"\" DBType=\"Mongo\""
        + " IsPooled=\"true\" MoReadPreference=\"PrimaryPreferred\" SshUseTunnel=\"TRUE\" SshHost=\"bastion\""
        + " SshUsername=\"ops\" SshPass=\"\" SshPort=\"2222\" SshSecurity=\"PublicKey\" SshKeyFile=\"/keys/id_rsa\" />\n"
        + "  <MConnection Name=\"local\" Server=\"localhost\" Port=\"27017\" Username=\"\" Password=\"\" DBType=\"Mongo\""
        + " IsPooled=\"true\" MoReadPreference=\"Primary\" SshUseTunnel=\"false\" SshHost=\"\" SshUsername=\"\""
        + " SshPass=\"\" SshPort=\"22\" SshSecurity=\"PublicKey\" SshKeyFile=\"\" />\n"
        + "</ArrayOfMConnection>";

    @Test
    void mongoVueConnectionsAreReadAndBadFilesRefused() throws Exception {
        List<ConnectionInfoBase> connections = MongoVueImportSource.getInstance().parseConnections(CONNECTIONS);
        assertEquals(2, connections.size());

        Connection2 prod = (Connection2) connections.get(0);
        assertEquals("prod", prod.getName());
        assertEquals(ClusterKind.STANDALONE, prod.getClusterKind());
        assertEquals("db1", prod.getStandaloneServer().getHost());
        assertEquals(27018, prod.getStandaloneServer().getPort());
        assertEquals("ann", prod.getUsername());
        assertEquals(AuthMechanism.SHA1, prod.getAuthMechanism(), "a user name means SCRAM-SHA-1");
        assertEquals(ReadPreferenceMode.PRIMARY_PREFERRED, prod.getReadPreference());
        assertTrue(prod.isSshEnabled());
        assertEquals(SshAuthMethod.PRIVATE_KEY, prod.getSshAuthMethod(), "a key file means key authentication");
        assertEquals("/keys/id_rsa", prod.getSshPkPath());
        assertEquals("2222", prod.getSshPort());

        Connection2 local = (Connection2) connections.get(1);
        assertEquals(false, local.isSshEnabled());
        assertEquals(SshAuthMethod.PASSWORD, local.getSshAuthMethod());

        assertThrows(ImportException.class, () -> MongoVueImportSource.getInstance().parseConnections("<notMongoVue/>"));
    }
}
