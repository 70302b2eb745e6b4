package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

/**
 * A data masking view whose actions act on the items dropped onto it.
 */
public interface RefreshableView
{
    /**
     * The items the running action acts on; empty when the action was started from the tool bar.
     */
    List getSelection();
}
