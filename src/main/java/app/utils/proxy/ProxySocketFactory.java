package app.utils.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory that creates proxied sockets which connect through a non-transparent proxy to target hosts.
 * Following proxies are supported:
 * <ul>
 * <li>HTTP - A <tt>CONNECT</tt> request will be sent to the proxy, then the socket will be tunneled.</li>
 * <li>SOCKS</li> - SOCKS will be used to connect to the target host.
 * <li>No proxy - A direct connection is established</li>
 * </ul>
 */
public class ProxySocketFactory extends SocketFactory {
    private static final Logger logger = LoggerFactory.getLogger(ConnectionManagerSocketFactory.class);
    /**
     * Default connection timeout (5 sec)
     */
    public static final int DEFAULT_TIMEOUT = 5000;

    private Proxy proxy;
    /**
     * Milliseconds, applied only to connect and not to later reads. Socket.connect treats 0 as no
     * limit and rejects negative values.
     */
    private int timeout;

    /**
     * Creates direct factory with timeout set to 5 sec
     */
    public ProxySocketFactory() {
        this(Proxy.NO_PROXY, DEFAULT_TIMEOUT);
    }

    /**
     * Creates factory which creates sockets which uses HTTP proxy. Proxy host and
     * port are provided. Proxy timeout is default.
     *
     * @param proxyAddress proxy address
     * @param proxyPort    proxy port
     */
    public ProxySocketFactory(String proxyAddress, int proxyPort) {
        // Always creates an HTTP proxy; for SOCKS use the constructor taking a Proxy.
        this(createHttpProxy(proxyAddress, proxyPort), DEFAULT_TIMEOUT);
    }

    /**
     * Creates factory with proxy and default timeout.
     *
     * @param proxy proxy to use
     */
    public ProxySocketFactory(Proxy proxy) {
        this(proxy, DEFAULT_TIMEOUT);
    }

    /**
     * Creates direct socket factory with provided timeout.
     *
     * @param timeout timeout in milliseconds
     */
    public ProxySocketFactory(int timeout) {
        this(Proxy.NO_PROXY, timeout);
    }

    /**
     * Creates socket factory with proxy and timeout provided
     *
     * @param proxy   proxy to use for socket creation and connection
     * @param timeout timeout to apply to resulting socket
     */
    public ProxySocketFactory(Proxy proxy, int timeout) {
        this.proxy = proxy;
        this.timeout = timeout;
    }

    /**
     * Creates proxied socket. This method does not initiate socket bind and connect.
     *
     * @return socket
     */
    @Override
    public Socket createSocket() {
        // No timeout applies here; it is up to the caller's own connect call.
        return new Socket(proxy);
    }

    /**
     * Creates socket and connects it to <tt>host</tt> and <tt>port</tt>
     *
     * @param host host to connect to
     * @param port port to connect to
     * @return socket
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return connect(new InetSocketAddress(host, port), null);
    }

    /**
     * Creates and connects socket to the <tt>host</tt> and <tt>port</tt> bound locally at
     * <tt>localHost:localPort</tt>.
     *
     * @param host      host to connect to
     * @param port      port to connect to
     * @param localHost local host to connect from
     * @param localPort local port to connect from
     * @return socket
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return connect(new InetSocketAddress(host, port), new InetSocketAddress(localHost, localPort));
    }

    /**
     * Creates and connects socket to the <tt>host</tt> and <tt>port</tt>.
     *
     * @param host host to connect to
     * @param port port to connect to
     * @return socket
     */
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return connect(new InetSocketAddress(host, port), null);
    }


    /**
     * Creates and connects socket to the <tt>host</tt> and <tt>port</tt> bound locally at
     * <tt>localHost:localPort</tt>.
     *
     * @param host      host to connect to
     * @param port      port to connect to
     * @param localHost local host to connect from
     * @param localPort local port to connect from
     * @return socket
     */
    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        return connect(new InetSocketAddress(host, port), new InetSocketAddress(localHost, localPort));
    }

    /**
     * Creates socket, binds it to the local address, connects to the {@code address}.
     *
     * @param address      address to connect to
     * @param localAddress local address to bind to before connect
     * @return socket
     */
    private Socket connect(InetSocketAddress address, InetSocketAddress localAddress) throws IOException {
        // The local bind must happen before connect, which cannot be followed by a bind.
        var socket = new Socket(proxy);
        try {
            if (localAddress != null) {
                socket.bind(localAddress);
            }

            logger.debug("Connecting to {}", address);
            // If the timeout expires, SocketTimeoutException is thrown. With the default of 5000 ms,
            // connecting gives up after 5 seconds.
            socket.connect(address, timeout);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException closeException) {
                e.addSuppressed(closeException);
            }
            throw e;
        }
        return socket;
    }

    /**
     * Creates HTTP proxy
     *
     * @param proxyAddress address
     * @param proxyPort    port
     * @return proxy instance
     */
    private static Proxy createHttpProxy(String proxyAddress, int proxyPort) {
        // InetSocketAddress tries to resolve the host here; a name that does not resolve gives an
        // unresolved address rather than an exception.
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyAddress, proxyPort));
    }
}
