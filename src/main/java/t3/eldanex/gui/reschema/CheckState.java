package t3.eldanex.gui.reschema;

/**
 * Possible states of a tri-state checkbox.
 */
public enum CheckState
{
    CHECKED,
    PARTIALLY_CHECKED,
    UNCHECKED
}
