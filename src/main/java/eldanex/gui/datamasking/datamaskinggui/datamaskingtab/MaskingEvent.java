package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The changes in the field masking dialog that its preview follows.
 */
public enum MaskingEvent
{
    /** An option of the masking method changed. */
    METHOD_UPDATE,
    /** The example value of the preview changed. */
    EXAMPLE_UPDATE,
    /** Another data type was chosen. */
    TYPE_CHANGE
}
