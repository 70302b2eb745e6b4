/*
 * Lists the proxy protocols, each with a lowercase name that toString returns and fromString reads
 * back, and an uppercase text for display that fromText reads back.
 */
package app.utils.proxy;

public enum ProxyProtocol {
    HTTP("http", "HTTP"),
    SOCKS("socks", "SOCKS"),
    /**
     * NONE has an empty name and no text, and it is what both parsers return for any string they
     * do not know.
     */
    NONE("", null);

    private final String name;
    private final String text;

    ProxyProtocol(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public static ProxyProtocol fromString(String proxyProtocolStr) {
        // Matching is case-sensitive, so fromString("HTTP") gives NONE. A null argument throws
        // NullPointerException.
        switch (proxyProtocolStr) {
            case "http": return HTTP;
            case "socks": return SOCKS;
            default: return NONE;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public static ProxyProtocol fromText(String proxyProtocolStr) {
        switch (proxyProtocolStr) {
            case "HTTP": return HTTP;
            case "SOCKS": return SOCKS;
            default: return NONE;
        }
    }

    public String getText() {
        return text;
    }
}
