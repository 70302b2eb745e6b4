package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * A view of a data masking unit, told when the unit changes.
 */
public interface ControlledPanel
{
    /**
     * @param event the part of the view that changed (a MappingTreeFindBar), or anything else
     *              when the whole view is to be refreshed
     */
    void onEvent(Object event);
}
