/*
 * Names the three ways a connection can get its proxy. Each has a lowercase name used by toString
 * and fromString, and a description shown in the settings type combo.
 */
package app.utils.proxy;

/**
 * Type of proxy
 */
public enum ProxyType {
    /**
     * Application defined proxy
     */
    DEFAULT("default", "Application default"),
    /**
     * No proxy (direct connection)
     */
    NONE("none", "Direct/No proxy"),
    /**
     * Custom proxy
     */
    CUSTOM("custom", "Custom proxy");

    private final String name;
    private final String description;

    ProxyType(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public static ProxyType fromString(String proxyTypeStr) {
        // Unknown strings, including other casings, map to DEFAULT, so fromString(t.toString())
        // returns t for each constant. A null argument throws NullPointerException.
        switch (proxyTypeStr) {
            case "custom": return CUSTOM;
            case "none": return NONE;
            default: return DEFAULT;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
