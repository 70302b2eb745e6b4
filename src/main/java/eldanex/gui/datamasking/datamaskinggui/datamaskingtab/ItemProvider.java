package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Exposes the ValueNode that an item is bound to.
 */
public interface ItemProvider
{
    ValueNode getController();
}
