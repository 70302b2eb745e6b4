/*
 * Holds a fixed proxy protocol, host and port and turns them into a java.net.Proxy for socket
 * creation. toProxy maps HTTP and SOCKS to a proxy at host:port and any other protocol to a direct
 * connection; subclasses override it to get the proxy elsewhere. equals and hashCode cover all
 * three fields, and equals requires the exact same runtime class.
 */
package app.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Objects;

/**
 * Stores proxy protocol, host and port
 */
public class ProxyParameters {
    private final ProxyProtocol protocol;
    private final String host;
    private final int port;

    public ProxyParameters(ProxyProtocol protocol, String host, int port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    public ProxyProtocol getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Converts proxy parameters into JDK Proxy object
     *
     * @return proxy object
     */
    public Proxy toProxy() {
        // A null protocol makes this switch throw NullPointerException. InetSocketAddress tries to
        // resolve the host at once and throws IllegalArgumentException for a port outside 0 to
        // 65535, so HTTP with port 70000 fails here and not at connect time.
        switch (protocol) {
            case HTTP: return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
            case SOCKS: return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(host, port));
            // NONE lands here, so its host and port are never used.
            default: return Proxy.NO_PROXY;
        }
    }

    @Override
    public String toString() {
        return "ProxyParameters{" +
                "protocol='" + protocol + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof keeps a subclass from matching a plain
        // ProxyParameters, so equals stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        var that = (ProxyParameters) o;
        return port == that.port &&
                Objects.equals(protocol, that.protocol) &&
                Objects.equals(host, that.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, host, port);
    }
}
