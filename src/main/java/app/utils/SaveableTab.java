package app.utils;

/**
 * A tab whose content the user can save from the main window (the save command) and whose title
 * can be renamed.
 */
public interface SaveableTab {

    boolean isSaveEnabled();

    boolean isRenameable();

    /**
     * Saves the content; called by the save command.
     */
    void onSave();

    /**
     * Whether saving is possible now.
     */
    default boolean canSave() {
        return isSaveEnabled();
    }
}
