/*
 * Starts a throwaway OpenSSH server on a free loopback port once for the class, with a fresh host
 * key and a user key that it accepts. Each test builds its SSH settings from settings(), which
 * points at that server and key. The tests push a byte through a tunnel to a local echo server,
 * open a saved MongoDB connection through its tunnel, and check that a refused login fails.
 * stopSshd ends the server process after the last test.
 */
package t3.utils.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.model.ServerDescription;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.keystore.dialog.EncryptedSecret;

/**
 * Runs the tunnel against OpenSSH's sshd on 127.0.0.1 (skipped where sshd is not installed).
 */
class SshTunnelTest {

    private static final Path SSHD = Path.of("/usr/sbin/sshd");

    @TempDir
    static Path dir;
    private static Process sshd;
    private static int sshPort;

    @BeforeAll
    static void startSshd() throws Exception {
        // An assumption failing in the class setup skips the whole class, so on machines without
        // sshd and ssh-keygen none of the tests run.
        assumeTrue(Files.isExecutable(SSHD) && Files.isExecutable(Path.of("/usr/bin/ssh-keygen")), "OpenSSH is not installed");
        System.setProperty("app.dataDir", dir.resolve("settings").toString());
        keygen("ed25519", "host");
        keygen("rsa", "user");
        // The user's public key becomes the only authorized key, so only the private key written
        // to user can log in.
        Files.copy(dir.resolve("user.pub"), dir.resolve("authorized_keys"));
        Files.createDirectories(Path.of("/run/sshd"));
        // Port 0 asks the system for a free port. The socket is then closed so that sshd can bind
        // the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            sshPort = free.getLocalPort();
        }
        // AuthorizedKeysFile is an absolute path, so the same key file serves whichever account
        // logs in. StrictModes no stops sshd from rejecting the key files because of the temporary
        // directory's ownership or permissions. AllowTcpForwarding yes lets the tunnel forward
        // ports.
        Path config = Files.writeString(dir.resolve("sshd_config"), String.join("\n",
            "Port " + sshPort, "ListenAddress 127.0.0.1", "HostKey " + dir.resolve("host"),
            "AuthorizedKeysFile " + dir.resolve("authorized_keys"), "PermitRootLogin yes",
            "PasswordAuthentication no", "StrictModes no", "UsePAM no", "AllowTcpForwarding yes",
            "PidFile " + dir.resolve("sshd.pid"), ""));
        // -D keeps sshd in the foreground so that this Process handle owns it, and -e sends its
        // log to standard error, which ends up in sshd.log.
        sshd = new ProcessBuilder(SSHD.toString(), "-D", "-e", "-f", config.toString())
            .redirectErrorStream(true).redirectOutput(dir.resolve("sshd.log").toFile()).start();
        // Polls up to 50 times at 100 ms, about five seconds, until a connection to the port
        // succeeds; if it never does, the error includes the log.
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("127.0.0.1", sshPort)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("sshd did not start: " + Files.readString(dir.resolve("sshd.log")));
    }

    private static void keygen(String type, String name) throws Exception {
        Process p = new ProcessBuilder("/usr/bin/ssh-keygen", "-q", "-t", type, "-m", "PEM", "-N", "",
            "-f", dir.resolve(name).toString()).start();
        assertTrue(p.waitFor(30, TimeUnit.SECONDS) && p.exitValue() == 0, "ssh-keygen " + type);
    }

    @AfterAll
    static void stopSshd() {
        if (sshd != null) {
            sshd.destroy();
        }
    }

    /**
     * Logs in as the account running the tests, which the shared authorized_keys file admits, with
     * the user key as the private key.
     */
    private static SshTunnelConfig settings(SshAuthMethod method) {
        SshTunnelConfig config = new SshTunnelConfig();
        config.setEnabled(true);
        config.setServer(new ServerDescription("127.0.0.1", sshPort));
        config.setUsername(System.getProperty("user.name"));
        config.setAuthMode(method);
        config.setPrivateKeyPath(dir.resolve("user").toString());
        return config;
    }

    @Test
    void privateKeyTunnelCarriesTrafficToTheRemotePort() throws Exception {
        try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The echo server accepts one connection, reads one byte and answers with that byte
            // plus one. So 41 coming back as 42 shows the bytes crossed the tunnel both ways and
            // reached the server.
            Thread server = new Thread(() -> {
                try (Socket s = echo.accept()) {
                    s.getOutputStream().write(s.getInputStream().read() + 1);
                } catch (IOException e) {
                    // the test fails on the client side
                }
            });
            server.start();

            SshTunnel tunnel = SshTunnel.open(settings(SshAuthMethod.PRIVATE_KEY), "127.0.0.1", echo.getLocalPort());
            try (Socket client = new Socket(tunnel.getLocalHost(), tunnel.getLocalPort())) {
                client.getOutputStream().write(41);
                assertEquals(42, client.getInputStream().read());
            } finally {
                tunnel.close();
            }
            assertFalse(tunnel.isOpen());
            assertEquals(echo.getLocalPort(), tunnel.getRemotePort());
        }
    }

    /** A saved connection with SSH settings reaches its server through a tunnel of its own. */
    @Test
    void savedConnectionOpensThroughItsTunnel() {
        MongoServer mongo = new MongoServer(new MemoryBackend());
        InetSocketAddress address = mongo.bind();
        Connection2 config = new Connection2();
        config.setName("Through SSH");
        config.setStandaloneServer(new ServerDescription("127.0.0.1", address.getPort()));
        config.setSshEnabled(true);
        config.setSshAddress("127.0.0.1");
        config.setSshPort(String.valueOf(sshPort));
        config.setSshUser(System.getProperty("user.name"));
        config.setSshAuthMethod(SshAuthMethod.PRIVATE_KEY);
        config.setSshPkPath(dir.resolve("user").toString());
        // The connection is put into the shared manager, so the finally block must reset and
        // remove it again to keep it out of other tests.
        ConnectionManager.getInstance().getConnections().put(config);
        try {
            OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
            // Listing database names forces a round trip, so the client has actually connected
            // before its cluster description is read.
            connection.getClient().listDatabaseNames().into(new java.util.ArrayList<>());
            int port = connection.getClient().getClusterDescription().getServerDescriptions().get(0).getAddress().getPort();
            assertTrue(port != address.getPort(), "connected to the tunnel's local port, not the server's");
        } finally {
            ConnectionManager.getInstance().reset(config.getId());
            ConnectionManager.getInstance().getConnections().removeAll(java.util.List.of(config.getId()));
            mongo.shutdownNow();
        }
    }

    @Test
    void refusedCredentialsFailWithATunnelException() {
        SshTunnelConfig config = settings(SshAuthMethod.PASSWORD);
        config.setPassword(new EncryptedSecret("wrong".toCharArray()));
        // The server has PasswordAuthentication no, so any password is refused; the remote port is
        // never reached and needs no listener.
        assertThrows(SshTunnelException.class, () -> SshTunnel.open(config, "127.0.0.1", 27017));
    }
}
