package app.utils.connman;

/**
 * The scheme a connection string uses: mongodb:// (STANDARD) or mongodb+srv:// (SRV).
 */
public enum ConnectionScheme {
    STANDARD,
    SRV;

    public boolean isSRV() {
        return this == SRV;
    }
}
