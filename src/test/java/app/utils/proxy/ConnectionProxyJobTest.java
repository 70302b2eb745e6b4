/*
 * Starts an in-memory MongoServer and a small HTTP proxy on a daemon thread. It registers a
 * connection whose custom proxy settings point at that proxy and opens it through
 * ConnectionManager. Listing the database names makes the client talk to the server; the proxy
 * records each request line it gets, so the first must be a CONNECT to the server's address. The
 * finally block removes the connection from the manager and closes the proxy and the server.
 */
package app.utils.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.model.ServerDescription;

/**
 * A connection's proxy settings: with a custom HTTP proxy on its Proxy tab, the connection reaches
 * the server through the proxy's CONNECT tunnel.
 */
class ConnectionProxyJobTest {

    @Test
    void aConnectionWithACustomHttpProxyGoesThroughIt() throws Exception {
        // app.dataDir is set to a new temporary directory for each run.
        System.setProperty("app.dataDir", Files.createTempDirectory("proxy").toString());
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        // The proxy thread adds to this list while the test thread reads it, hence a thread-safe
        // list.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 binds any free port, read back with getLocalPort.
        ServerSocket proxy = new ServerSocket(0);
        Thread proxyThread = new Thread(() -> serve(proxy, requests), "test HTTP proxy");
        // Daemon, so a thread blocked in accept does not keep the JVM alive.
        proxyThread.setDaemon(true);
        proxyThread.start();
        Connection2 config = new Connection2();
        config.setName("Behind a proxy");
        config.setStandaloneServer(new ServerDescription("127.0.0.1", address.getPort()));
        config.setProxyParameters(new CustomProxyParameters(ProxyProtocol.HTTP, "127.0.0.1", proxy.getLocalPort()));
        // The connection must be in the manager before loadConnection looks it up by id.
        ConnectionManager.getInstance().getConnections().put(config);
        try {
            OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
            // into drains the result, so the listing actually runs over the network.
            connection.getClient().listDatabaseNames().into(new java.util.ArrayList<>());
            assertFalse(requests.isEmpty());
            assertEquals("CONNECT 127.0.0.1:" + address.getPort() + " HTTP/1.1", requests.get(0));
        } finally {
            ConnectionManager.getInstance().reset(config.getId());
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            proxy.close();
            server.shutdownNow();
        }
    }

    /** A minimal HTTP proxy: answers CONNECT and then copies the bytes both ways. */
    private static void serve(ServerSocket proxy, List<String> requests) {
        // The loop ends once the socket is closed: accept then throws IOException and the method
        // returns.
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                // ISO-8859-1 maps each byte to one char, so the request line is read byte for
                // byte.
                BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                String request = reader.readLine();
                requests.add(request);
                // The headers are read and dropped up to the blank line that ends them.
                for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                    // the request's headers
                }
                String[] target = request.split(" ")[1].split(":");
                Socket upstream = new Socket(target[0], Integer.parseInt(target[1]));
                // After this reply, the bytes that follow on both sockets are the tunnelled
                // traffic.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // Each direction gets its own copying thread, so either side can send at any time.
                pipe(client.getInputStream(), upstream.getOutputStream());
                pipe(upstream.getInputStream(), client.getOutputStream());
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Starts a daemon thread that copies in to out until end of stream or an I/O error.
     */
    private static void pipe(InputStream in, OutputStream out) {
        Thread thread = new Thread(() -> {
            try {
                in.transferTo(out);
            } catch (IOException e) {
                // the other side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
