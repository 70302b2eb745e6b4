/*
 * Resize listener that asks its DetailsPanel to re-run resizeContent each time the watched control
 * changes size.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ControlResizeForwarder extends ControlAdapter
{
    final DetailsPanel host;

    ControlResizeForwarder( DetailsPanel detailsPanel )
    {
        host = detailsPanel;
    }

    @Override
    public void controlResized( ControlEvent controlEvent )
    {
        host.resizeContent();
    }
}
