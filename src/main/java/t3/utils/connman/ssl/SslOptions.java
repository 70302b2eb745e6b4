package t3.utils.connman.ssl;

/**
 * The TLS protocol version a connection asks for; DEFAULT lets the JVM and server agree on one.
 */
public enum SslOptions {
    DEFAULT("Default"),
    TLSV1("TLSv1"),
    TLSV1_1("TLSv1.1"),
    TLSV1_2("TLSv1.2"),
    TLSV1_3("TLSv1.3");

    private final String protocol;

    SslOptions(String protocol) {
        this.protocol = protocol;
    }

    /**
     * The protocol name as the JSSE knows it, or "Default".
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Reads a protocol name as getProtocol writes it; anything else gives DEFAULT.
     */
    public static SslOptions fromProtocol(String protocol) {
        for (SslOptions option : values()) {
            if (option.protocol.equalsIgnoreCase(protocol)) {
                return option;
            }
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        return protocol;
    }
}
