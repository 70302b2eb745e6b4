/*
 * Proxy parameters of type CUSTOM, so toProxy uses the given protocol, host and port.
 */
package app.utils.proxy;

/**
 * Custom proxy settings
 */
public class CustomProxyParameters extends ConnectionProxyParameters {
    public CustomProxyParameters(ProxyProtocol protocol, String address, int port) {
        super(ProxyType.CUSTOM, protocol, address, port);
    }
}
