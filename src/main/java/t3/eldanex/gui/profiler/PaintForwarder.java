package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

/**
 * Sends the control's paint events to owner.paint, so all drawing stays in ProfilerToggle.
 */
class PaintForwarder implements PaintListener
{
	final ProfilerToggle owner;

    PaintForwarder( ProfilerToggle owner )
    {
	    this.owner = owner;
    }

	@Override
	public void paintControl( PaintEvent e )
	{
		owner.paint( e );
	}
}
