/*
 * Proxy parameters of type NONE, whose toProxy always returns a direct connection.
 */
package app.utils.proxy;

import java.net.Proxy;

public class NoProxyParameters extends ConnectionProxyParameters {
    public NoProxyParameters() {
        super(ProxyType.NONE, ProxyProtocol.NONE, "", 0);
    }

    @Override
    public Proxy toProxy() {
        return Proxy.NO_PROXY;
    }
}
