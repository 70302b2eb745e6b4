package t3.common.network.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;

import t3.utils.preferences.AppPreferences;

/**
 * Turns the network settings into the proxy choice of the program's own online services.
 */
public final class ProxyConfigs {

    private ProxyConfigs() {
    }

    /**
     * A direct connection for the "no proxy" mode, the operating system's proxy for the system
     * mode, and otherwise the proxy configured in the preferences, when it is on.
     */
    public static ProxySelector from(AppPreferences preferences) {
        if (preferences.isProxyModeSet()) {
            ProxyMode mode = preferences.getProxySettings().getMode();
            if (mode == ProxyMode.NO_PROXY) {
                return ProxySelector.of(null);
            }
            if (mode == ProxyMode.SYSTEM) {
                return ProxySelector.getDefault();
            }
        }
        Proxy proxy = preferences.toProxy();
        return ProxySelector.of(proxy.type() == Proxy.Type.DIRECT ? null : (InetSocketAddress) proxy.address());
    }
}
