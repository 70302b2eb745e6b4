package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Exposes the data masking unit that a view is bound to.
 */
public interface ItemProvider
{
    MaskingUnit getConfigs();
}
