package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The actions of the mapping tree's tool bar, which the tree enables by the selected field.
 */
public enum MaskingAction
{
    MOVE_UP,
    MOVE_DOWN,
    ADD_CHILD,
    ADD_SIBLING,
    EDIT_MASKING,
    REMOVE_MASKING
}
