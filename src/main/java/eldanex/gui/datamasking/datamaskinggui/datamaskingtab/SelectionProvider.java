package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * A data masking view that runs the actions of its tool bar and menus: an action runs while the
 * view's selection is set, and the view shows the history afterwards.
 */
public interface SelectionProvider
{
    /**
     * Runs the action, then updates the view's history.
     */
    void runWithSelection(Runnable action);

    MappingTreeViewer getMappingTree();
}
