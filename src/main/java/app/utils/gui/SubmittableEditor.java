package app.utils.gui;

/**
 * An editor whose fields submit the form when the user presses Enter in them.
 */
public interface SubmittableEditor {

    /** Runs submit when Enter is pressed in one of the editor's fields. */
    void addSubmitListener(Runnable submit);
}
