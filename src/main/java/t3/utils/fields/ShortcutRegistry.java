package t3.utils.fields;

/**
 * Holds any kind of shortcut table that is to be shared across UI classes.
 */
public enum ShortcutRegistry {
    /**
     * Shortcut table used throughout the app
     */
    INSTANCE(new ShortcutTable());

    /**
     * One table is created when the enum is initialised and is shared by every caller.
     */
    private final ShortcutTable shortcutTable;

    ShortcutRegistry(ShortcutTable shortcutTable) {
        this.shortcutTable = shortcutTable;
    }

    /**
     * Returns the wrapped table
     */
    public ShortcutTable getShortcutTable() {
        return shortcutTable;
    }
}
