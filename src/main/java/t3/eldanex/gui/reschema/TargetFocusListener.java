package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus listener of the target tree: opens the collection of the selected target, as
 * FocusGainedListener opens the source for the source tree.
 */
class TargetFocusListener extends FocusAdapter
{
    final ReschemaEditor controller;

    TargetFocusListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void focusGained(FocusEvent event)
    {
        controller.openSelectedTarget();
    }
}
