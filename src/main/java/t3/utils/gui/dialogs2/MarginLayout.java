/*
 * An SWT layout that gives every child of a composite the same rectangle: the client area minus
 * fixed margins on each side. Its preferred size is the largest child plus the margins, raised to
 * configured minimums.
 */
package t3.utils.gui.dialogs2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class MarginLayout extends Layout {
   public int marginWidth = 0;
   public int marginHeight = 0;
   public int minWidth = 0;
   public int minHeight = 0;
    final PageContext owner;

    public MarginLayout(PageContext owner, int marginWidth, int marginHeight, int minWidth, int minHeight) {
        this.owner = owner;
        this.marginWidth = marginWidth;
        this.marginHeight = marginHeight;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    public Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        // -1 is SWT.DEFAULT. When both hints are given, they are returned unchanged with no
        // measuring.
        if (wHint != -1 && hHint != -1) {
            return new Point(wHint, hHint);
        } else {
            Object result = null;
            Control[] children = composite.getChildren();
            Point size;
            // Width and height are each the maximum over all children plus twice the margin.
            // Example: children 100x40 and 80x60 with margins 5 and 10 give 110x80. With minWidth
            // 200, the result becomes 200x80.
            if (children.length > 0) {
                size = new Point(0, 0);
                Control[] controls = children;
                int count = children.length;

                for(int i = 0; i < count; ++i) {
                    Control child = controls[i];
                    Point childSize = child.computeSize(wHint, hHint, flushCache);
                    size.x = Math.max(size.x, childSize.x);
                    size.y = Math.max(size.y, childSize.y);
                }

                size.x += 2 * this.marginWidth;
                size.y += 2 * this.marginHeight;
            } else {
                // With no children, the current client area is used, and no margins are added.
                Rectangle clientArea = composite.getClientArea();
                size = new Point(clientArea.width, clientArea.height);
            }

            size.x = Math.max(size.x, this.minWidth);
            size.y = Math.max(size.y, this.minHeight);
            // A single given hint overrides the computed value in that dimension, even below the
            // minimum.
            if (wHint != -1) {
                size.x = wHint;
            }

            if (hHint != -1) {
                size.y = hHint;
            }

            return size;
        }
    }

    public Rectangle getInsetArea(Composite composite) {
        Rectangle area = composite.getClientArea();
        area.x += this.marginWidth;
        area.y += this.marginHeight;
        area.width -= 2 * this.marginWidth;
        area.height -= 2 * this.marginHeight;
        // The width or height can become negative when the margins exceed the client area.
        return area;
    }

    public void layout(Composite composite, boolean flushCache) {
        Rectangle area = this.getInsetArea(composite);
        Control[] children = composite.getChildren();
        Control[] controls = children;
        int count = children.length;

        for(int i = 0; i < count; ++i) {
            Control child = controls[i];
            // Every child gets identical bounds, so children overlap rather than tile.
            child.setBounds(area);
        }

    }

    public void fillControl(Control control) {
        control.setBounds(this.getInsetArea(control.getParent()));
    }

    public void placeAtMargin(Control control) {
        control.setLocation(this.marginWidth, this.marginHeight);
    }
}
