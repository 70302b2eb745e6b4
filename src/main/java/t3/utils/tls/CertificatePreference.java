package t3.utils.tls;

/**
 * Where the CA certificate of a TLS connection comes from: nowhere (any server certificate is
 * accepted), a file, or the certificate store of the operating system.
 */
public enum CertificatePreference {
    DEFAULT("default"),
    FROM_FILE("fromFile"),
    FROM_OS("fromOs");

    private final String key;

    CertificatePreference(String key) {
        this.key = key;
    }

    /**
     * Reads the key written by toString, in any letter case; anything else gives DEFAULT.
     */
    public static CertificatePreference fromString(String key) {
        for (CertificatePreference preference : values()) {
            if (preference.key.equalsIgnoreCase(key) || preference.name().equalsIgnoreCase(key)) {
                return preference;
            }
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        return key;
    }
}
