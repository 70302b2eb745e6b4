package t3.common.network.proxy;

/**
 * How the program's own services reach the network: directly, through the proxy the operating
 * system is set to, or through the proxy configured for network access in the preferences.
 */
public enum ProxyMode {
    NO_PROXY,
    SYSTEM,
    NETWORK
}
