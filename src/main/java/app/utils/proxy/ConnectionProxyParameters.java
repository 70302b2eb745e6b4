/*
 * Holds a proxy protocol, host and port together with a ProxyType, and builds the subclass that
 * fits the type, so that toProxy gives the right JDK proxy for that type. create picks
 * CustomProxyParameters for CUSTOM, NoProxyParameters for NONE and
 * DefaultConnectionProxyParameters for any other type. Equality adds the type to the fields
 * compared by ProxyParameters.
 */
package app.utils.proxy;

import java.util.Objects;

/**
 * Stores proxy parameters configured for a specific connection
 */
public abstract class ConnectionProxyParameters extends ProxyParameters {
    private final ProxyType proxyType;

    public static ConnectionProxyParameters create(ProxyType proxyType,
                                                   ProxyProtocol protocol,
                                                   String host,
                                                   int port) {
        // A null proxyType makes this switch throw NullPointerException. For DEFAULT and NONE the
        // protocol, host and port arguments are dropped, so only CUSTOM keeps them.
        switch (proxyType) {
            case CUSTOM: return new CustomProxyParameters(protocol, host, port);
            case NONE: return new NoProxyParameters();
            default: return new DefaultConnectionProxyParameters();
        }
    }


    /**
     * Package-private, so only classes in this package can create instances, and each subclass
     * fixes its own type.
     */
    ConnectionProxyParameters(ProxyType proxyType,
                              ProxyProtocol protocol,
                              String host,
                              int port) {
        super(protocol, host, port);
        this.proxyType = proxyType;
    }

    public ProxyType getProxyType() {
        return proxyType;
    }

    @Override
    public String toString() {
        return "ConnectionProxyParameters{" +
                "type='" + proxyType + '\'' +
                ", proxy=" + super.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectionProxyParameters)) return false;
        // super.equals already requires the exact same runtime class, so the instanceof above only
        // guards the cast.
        if (!super.equals(o)) return false;

        var that = (ConnectionProxyParameters) o;
        return Objects.equals(proxyType, that.proxyType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), proxyType);
    }
}
