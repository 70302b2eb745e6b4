package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent setters over one {@link GridData}, shared by {@link GridDataBuilder} and
 * {@link GridDataBuilder.Defaults}. The many names for one setter are the names the screens call.
 *
 * @param <B> the concrete builder, returned by every setter
 */
public abstract class AbstractGridDataBuilder<B extends AbstractGridDataBuilder<B>> {

    /** The layout data under construction. */
    protected final GridData data;

    protected AbstractGridDataBuilder(GridData data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /** Sets the horizontal and vertical alignment (SWT.BEGINNING, CENTER, END, FILL). */
    public B align(int horizontal, int vertical) {
        data.horizontalAlignment = horizontal;
        data.verticalAlignment = vertical;
        return self();
    }

    public B alignment(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    public B setAlignment(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    public B style(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    public B ax(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    /** Fills the cell (SWT.FILL) in each dimension that is true, the others stay as they are. */
    public B alignFill(boolean horizontal, boolean vertical) {
        if (horizontal) {
            data.horizontalAlignment = SWT.FILL;
        }
        if (vertical) {
            data.verticalAlignment = SWT.FILL;
        }
        return self();
    }

    /** Whether the cell takes the excess horizontal and vertical space. */
    public B grab(boolean horizontal, boolean vertical) {
        data.grabExcessHorizontalSpace = horizontal;
        data.grabExcessVerticalSpace = vertical;
        return self();
    }

    public B grabExcess(boolean horizontal, boolean vertical) {
        return grab(horizontal, vertical);
    }

    /** Whether the cell takes the excess horizontal space. */
    public B grabExcess(boolean horizontal) {
        data.grabExcessHorizontalSpace = horizontal;
        return self();
    }

    public B withGrab(boolean horizontal, boolean vertical) {
        return grab(horizontal, vertical);
    }

    public B setGrab(boolean horizontal, boolean vertical) {
        return grab(horizontal, vertical);
    }

    public B u(boolean horizontal, boolean vertical) {
        return grab(horizontal, vertical);
    }

    /** Fills and grabs in each dimension that is true. */
    public B fill(boolean horizontal, boolean vertical) {
        alignFill(horizontal, vertical);
        return grab(horizontal, vertical);
    }

    /** Number of columns and rows the cell spans. */
    public B span(int columns, int rows) {
        data.horizontalSpan = columns;
        data.verticalSpan = rows;
        return self();
    }

    public B withSpan(int columns, int rows) {
        return span(columns, rows);
    }

    public B withSpans(int columns, int rows) {
        return span(columns, rows);
    }

    public B setSpan(int columns, int rows) {
        return span(columns, rows);
    }

    public B av(int columns, int rows) {
        return span(columns, rows);
    }

    /** Spans the given columns with the given horizontal alignment. */
    public B spanAndAlign(int columns, int horizontal) {
        data.horizontalSpan = columns;
        data.horizontalAlignment = horizontal;
        return self();
    }

    /** Preferred width and height in pixels, SWT.DEFAULT (-1) for the control's own size. */
    public B hint(int width, int height) {
        data.widthHint = width;
        data.heightHint = height;
        return self();
    }

    public B size(int width, int height) {
        return hint(width, height);
    }

    public B sizeHint(int width, int height) {
        return hint(width, height);
    }

    public B setSizeHint(int width, int height) {
        return hint(width, height);
    }

    public B withHint(int width, int height) {
        return hint(width, height);
    }

    public B widthHint(int width, int height) {
        return hint(width, height);
    }

    public B heightHint(int width, int height) {
        return hint(width, height);
    }

    public B az(int width, int height) {
        return hint(width, height);
    }

    /** Caps the preferred size; a negative value leaves that dimension free. */
    public B maxSize(int width, int height) {
        if (width >= 0) {
            data.widthHint = width;
        }
        if (height >= 0) {
            data.heightHint = height;
        }
        return self();
    }

    /** Minimum width and height in pixels. */
    public B minSize(int width, int height) {
        data.minimumWidth = width;
        data.minimumHeight = height;
        return self();
    }

    public B minimumSize(int width, int height) {
        return minSize(width, height);
    }

    public B minimumSize(Point size) {
        return minSize(size.x, size.y);
    }

    /** Horizontal and vertical indent in pixels. */
    public B indent(int horizontal, int vertical) {
        data.horizontalIndent = horizontal;
        data.verticalIndent = vertical;
        return self();
    }

    public B setIndent(int horizontal, int vertical) {
        return indent(horizontal, vertical);
    }

    public B padding(int horizontal, int vertical) {
        return indent(horizontal, vertical);
    }

    public B margins(int horizontal, int vertical) {
        return indent(horizontal, vertical);
    }

    public B offset(int horizontal, int vertical) {
        return indent(horizontal, vertical);
    }

    /** Leaves the control out of the layout. */
    public B exclude(boolean exclude) {
        data.exclude = exclude;
        return self();
    }

    /** The finished layout data. */
    public GridData build() {
        return data;
    }

    public GridData get() {
        return build();
    }

    public GridData cdy() {
        return build();
    }
}
