/*
 * Asks the editor to open the reschema source each time the watched control gains focus. The focus
 * event itself is not read.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedListener extends FocusAdapter
{
    final ReschemaEditor controller;

    FocusGainedListener(ReschemaEditor controller)
    {
        this.controller = controller;
    }

    @Override
    public void focusGained(FocusEvent event)
    {
        controller.openReschemaSource();
    }
}
