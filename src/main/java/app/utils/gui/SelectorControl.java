package app.utils.gui;

/**
 * A tree of the saved connections to pick an export's or import's source or target collection
 * in (see ExportTargetDialog); it is filled once the dialog has laid it out.
 */
public interface SelectorControl {

    /**
     * Loads the tree and selects the current choice.
     */
    void init();
}
