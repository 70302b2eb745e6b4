package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A label whose text is drawn turned by the given angle in degrees (-90 runs it upwards, for the
 * narrow bars of collapsed panes), centred in the label.
 */
public class RotatedLabel extends Canvas {

    private String text;
    private final float angle;

    public RotatedLabel(Composite parent, String text, float angle) {
        super(parent, SWT.DOUBLE_BUFFERED);
        this.text = text;
        this.angle = angle;
        addPaintListener(e -> paint(e.gc));
    }

    public void setText(String text) {
        this.text = text;
        redraw();
    }

    public String getText() {
        return text;
    }

    private void paint(GC gc) {
        Rectangle area = getClientArea();
        Point extent = gc.textExtent(text);
        Transform transform = new Transform(gc.getDevice());
        try {
            // Moving the origin to the centre before rotating makes the text turn about the
            // label's centre rather than about its top-left corner.
            transform.translate(area.width / 2f, area.height / 2f);
            transform.rotate(angle);
            gc.setTransform(transform);
            gc.setForeground(getForeground());
            // Drawing at minus half the text extent centres the text on the rotated origin. The
            // final true argument draws it with a transparent background.
            gc.drawText(text, -extent.x / 2, -extent.y / 2, true);
        } finally {
            // The transform is cleared so that later drawing on the same GC is not rotated, and
            // the native Transform is then disposed.
            gc.setTransform(null);
            transform.dispose();
        }
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        GC gc = new GC(this);
        try {
            Point extent = gc.textExtent(text);
            // The text counts as upright when the angle lies within 45 degrees of ±90. For
            // example, -90 gives |90-90|=0 and the extent is swapped, while 30 gives 60 and is not
            // swapped.
            boolean upright = Math.abs(Math.abs(angle) - 90f) < 45f;
            Point size = upright ? new Point(extent.y, extent.x) : extent;
            // The text's extent plus 4 pixels is used only for a dimension the layout leaves at
            // SWT.DEFAULT. A given hint is returned unchanged.
            return new Point(wHint == SWT.DEFAULT ? size.x + 4 : wHint, hHint == SWT.DEFAULT ? size.y + 4 : hHint);
        } finally {
            gc.dispose();
        }
    }
}
