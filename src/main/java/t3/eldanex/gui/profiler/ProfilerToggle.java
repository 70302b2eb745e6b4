package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * The on/off switch of the query profiler. A click asks the toggle listeners for the new state;
 * a listener that clears doit keeps the old one.
 */
class ProfilerToggle extends Canvas
{
	private static final int WIDTH = 40;
	private static final int HEIGHT = 20;

	private final Color onColor;
	private final Color hoverColor;
	private final List<SelectionListener> toggleListeners = new ArrayList<>();

	private boolean on;
	boolean hover;

	ProfilerToggle( Composite parent, int style )
	{
		super( parent, style | SWT.DOUBLE_BUFFERED );
		onColor = new Color( getDisplay(), 46, 160, 67 );
		hoverColor = new Color( getDisplay(), 88, 190, 108 );
		addDisposeListener( new ResourceDisposeListener( onColor ) );
		addDisposeListener( new ResourceDisposeListener( hoverColor ) );
		addPaintListener( new PaintForwarder( this ) );
		addMouseTrackListener( new HoverTrackListener( this ) );
		addListener( SWT.MouseUp, e -> toggle() );
	}

	/** True while the switch is on. */
	boolean isSelected()
	{
		return on;
	}

	void setOn( boolean on )
	{
		this.on = on;
		redraw();
	}

	void addToggleListener( SelectionListener listener )
	{
		toggleListeners.add( listener );
	}

	/**
	 * Switches to the other state, unless a listener vetoes it.
	 */
	private void toggle()
	{
		if ( !isEnabled() )
			return;
		on = !on;
		Event event = new Event();
		event.widget = this;
		event.doit = true;
		SelectionEvent selection = new SelectionEvent( event );
		for ( SelectionListener listener : toggleListeners )
		{
			listener.widgetSelected( selection );
		}
		if ( !selection.doit )
			on = !on;
		redraw();
	}

	@Override
	public Point computeSize( int wHint, int hHint, boolean changed )
	{
		return new Point( WIDTH, HEIGHT );
	}

	/**
	 * Draws the track, green when on (lighter under the mouse) and grey when off or disabled, and
	 * the knob at the side of the state.
	 */
	void paint( PaintEvent e )
	{
		GC gc = e.gc;
		gc.setAntialias( SWT.ON );
		Color track = !isEnabled() || !on
				? getDisplay().getSystemColor( SWT.COLOR_WIDGET_NORMAL_SHADOW )
				: hover ? hoverColor : onColor;
		gc.setBackground( track );
		gc.fillRoundRectangle( 0, 0, WIDTH - 1, HEIGHT - 1, HEIGHT, HEIGHT );
		gc.setBackground( getDisplay().getSystemColor( SWT.COLOR_WHITE ) );
		int knob = HEIGHT - 4;
		gc.fillOval( on ? WIDTH - knob - 3 : 2, 2, knob, knob );
	}

	/** Disposes a resource the switch made, when it still lives. */
	static void dispose( Resource resource )
	{
		if ( resource != null && !resource.isDisposed() )
			resource.dispose();
	}
}
