package app.utils.connman;

/**
 * Column identifiers of the connection table.
 */
public enum ConnectionColumn {
    /**
     * Declaration order fixes each constant's ordinal, so reordering the constants changes their
     * ordinal values.
     */
    NAME,
    SERVER,
    SECURITY,
    LAST_ACCESSED,
    QUICK_CONNECT_SHORTCUT
}
