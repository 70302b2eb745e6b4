/*
 * Proxy parameters of type DEFAULT that ask the shared AppPreferences instance for the proxy each
 * time toProxy is called.
 */
package app.utils.proxy;

import java.net.Proxy;

import t3.utils.preferences.AppPreferences;

public class DefaultConnectionProxyParameters extends ConnectionProxyParameters {
    public DefaultConnectionProxyParameters() {
        super(ProxyType.DEFAULT, ProxyProtocol.NONE, "", 0);
    }

    @Override
    public Proxy toProxy() {
        return AppPreferences.getInstance().toProxy();
    }
}
