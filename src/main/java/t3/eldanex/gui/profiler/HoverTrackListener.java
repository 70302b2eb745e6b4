/*
 * Keeps ProfilerToggle's hover flag in step with the mouse: it is set on enter and hover and
 * cleared on exit. The toggle is redrawn after each change so its painting shows the new state.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;

class HoverTrackListener implements MouseTrackListener
{
	final ProfilerToggle owner;

    HoverTrackListener( ProfilerToggle owner )
    {
	    this.owner = owner;
    }

	@Override
	public void mouseHover( MouseEvent e )
	{
		owner.hover = true;
		owner.redraw();
	}

	@Override
	public void mouseExit( MouseEvent arg0 )
	{
		owner.hover = false;
		owner.redraw();

		
	}

	@Override
	public void mouseEnter( MouseEvent arg0 )
	{
		owner.hover = true;
		owner.redraw();
		
	}
}
