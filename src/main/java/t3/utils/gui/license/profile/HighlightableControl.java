/*
 * Wraps a control with a highlighted flag that HighlightPainter reads each time the control's
 * parent paints; the painter is registered on that parent at construction. setHighlighted only
 * changes the flag, so the outline appears or vanishes when the parent next repaints.
 */
package t3.utils.gui.license.profile;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Wraps a control to provide a paint listener to paint highlights.
 */

public class HighlightableControl
{
    final Control control;
    private final Composite container;
    boolean highlighted = false;
    /**
     * Field initializers run before the constructor body, so the painter already exists when it is
     * added to the parent.
     */
    private PaintListener paintListener = new HighlightPainter( this );


    private Rectangle computeAbsoluteBounds()
    {
        Rectangle bounds = control.getBounds();
        int x = bounds.x;
        int y = bounds.y;
        int w = bounds.width;
        int h = bounds.height;

        Rectangle parentBounds = control.getParent().getBounds();
        x += parentBounds.x;
        y += parentBounds.y;
        return new Rectangle( x, y, w, h );
    }

    public HighlightableControl( Control control, Composite container )
    {
        this.control = control;
        this.container = container;
        this.control.getParent().addPaintListener( paintListener );
    }

    public void setHighlighted( boolean enable )
    {
        highlighted = enable;
    }

    public boolean isHighlighted()
    {
        return highlighted;
    }

    public Control getControl()
    {
        return control;
    }
}
