package t3.eldanex.gui.datamasking.datamaskinggui.editor;

/**
 * What the field masking dialog does with the selected fields of the mapping tree.
 */
public enum MaskingMode
{
    /** Edits the masking rules of the selected fields. */
    EDIT,
    /** Adds a new field under the selected one. */
    ADD_CHILD,
    /** Adds a new field beside the selected one. */
    ADD_SIBLING
}
