package app.utils.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionInfoBase;

/**
 * A factory that creates proxied sockets which connect through a non-transparent proxy to target hosts.
 * Following proxies are supported:
 * <ul>
 *     <li>HTTP - A <tt>CONNECT</tt> request will be sent to the proxy, then the socket will be tunneled.</li>
 *     <li>SOCKS</li> - SOCKS will be used to connect to the target host.
 *     <li>No proxy - A direct connection is established</li>
 * </ul>
 * <p>
 */
public class ConnectionManagerSocketFactory extends SocketFactory {
    private final Proxy proxy;

    /**
     * Create factory using connection info
     *
     * @param connectionInfo parameters to use to configure socket proxy info
     */
    public ConnectionManagerSocketFactory(ConnectionInfoBase connectionInfo) {
        // toProxy is called only once, here; every socket from this factory shares that one Proxy.
        proxy = connectionInfo.toProxy();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is neither bound nor connected; the caller must do both.
        return newProxiedSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return connectSocket(newProxiedSocket(), new InetSocketAddress(host, port), null);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return connectSocket(newProxiedSocket(), new InetSocketAddress(host, port), new InetSocketAddress(localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return connectSocket(newProxiedSocket(), new InetSocketAddress(host, port), null);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return connectSocket(newProxiedSocket(), new InetSocketAddress(address, port), new InetSocketAddress(localAddress, localPort));
    }

    /**
     * The identity hash tells apart sockets whose toString reads the same before they connect.
     */
    private Socket newProxiedSocket() {
        Socket socket = new Socket(proxy);
        Logger.debug("socket " + socket + " (" + System.identityHashCode(socket) + ") is using " + proxy);
        return socket;
    }

    /**
     * Binding must come before connect, because a connected socket can no longer be bound.
     */
    private static Socket connectSocket(Socket socket, InetSocketAddress target, InetSocketAddress local) throws IOException {
        try {
            if (local != null) {
                socket.bind(local);
            }
            Logger.debug("connecting " + socket + " (" + System.identityHashCode(socket) + ") to " + target);
            // No timeout is passed, so this waits as long as the platform's own connect allows.
            socket.connect(target);
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            // On any failure the socket is closed so it doesn't leak. A close error is attached as
            // suppressed and the original exception is rethrown.
            try {
                socket.close();
            } catch (IOException ce) {
                e.addSuppressed(ce);
            }
            throw e;
        }

        return socket;
    }
}
