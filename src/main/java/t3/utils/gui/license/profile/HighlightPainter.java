/*
 * Paint listener that draws a rounded outline around its owner's control while the owner's
 * highlighted flag is set. When the flag is clear it draws nothing.
 */
package t3.utils.gui.license.profile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.DpiScale;

/**
 * Paints highlights on targeted components.
 */

class HighlightPainter implements PaintListener {

    final HighlightableControl owner;

    HighlightPainter( HighlightableControl owner )
    {
        this.owner = owner;
    }

    @Override
    public void paintControl( PaintEvent e )
    {
        if ( owner.highlighted ) {
            Rectangle bounds = owner.control.getBounds();

            // Draw highlight
            e.gc.setAntialias( SWT.ON );
            e.gc.setLineStyle( SWT.LINE_SOLID );
            e.gc.setLineWidth( 2 );
            Color color = Theme.getColor( "search-highlight-border", ColorUtils.rgb( 229, 207, 129 ) );
            e.gc.setForeground( color );
            // The outline reaches a scaled 2 pixels beyond each edge. If scaleX and scaleY return
            // their argument unchanged, a control at (10, 20) sized 100 by 30 gets a rectangle at
            // (8, 18) sized 104 by 34. The bounds are relative to the parent, which is the control
            // this listener is attached to.
            int logicalWidth = bounds.width + DpiScale.scaleX( 4 );
            int logicalHeight = bounds.height + DpiScale.scaleY( 4 );
            e.gc.drawRoundRectangle(
                    bounds.x - DpiScale.scaleX( 2 ),
                    bounds.y - DpiScale.scaleY( 2 ),
                    logicalWidth,
                    logicalHeight,
                    DpiScale.scaleX( 10 ),
                    DpiScale.scaleY( 10 ) );
        }
    }
}
