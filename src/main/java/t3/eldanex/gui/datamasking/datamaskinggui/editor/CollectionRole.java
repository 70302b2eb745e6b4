package t3.eldanex.gui.datamasking.datamaskinggui.editor;

/**
 * What the collection picked in a {@link TargetDialog} is used for.
 */
public enum CollectionRole
{
    SOURCE,
    TARGET
}
