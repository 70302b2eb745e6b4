package t3.eldanex.gui.datamasking.datamaskinggui.editor;

/**
 * A list of masking entries whose tool bar buttons add, edit and remove entries.
 */
interface ActionTarget
{
    /**
     * The main action of the list, run by its action button.
     */
    void performAction();

    void addEntry();

    void removeEntry();

    void editEntry();

    /**
     * Shows the entries again.
     */
    void refresh();
}
