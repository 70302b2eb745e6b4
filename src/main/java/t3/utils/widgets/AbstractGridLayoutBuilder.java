/*
 * Configures a single SWT GridLayout through chainable setters that write its fields directly and
 * return the concrete builder, so calls can be strung together in any order. Each alias hands on
 * to one canonical setter, so changing a canonical setter changes every alias with it. Later calls
 * overwrite earlier ones on the same field, and build returns the very layout that was changed.
 */
package t3.utils.widgets;

import org.eclipse.swt.layout.GridLayout;

/**
 * Fluent setters over one {@link GridLayout}, shared by {@link GridLayoutBuilder} and
 * {@link GridLayoutBuilder.Defaults}. The many names for one setter are the names the screens call.
 *
 * @param <B> the concrete builder, returned by every setter
 */
public abstract class AbstractGridLayoutBuilder<B extends AbstractGridLayoutBuilder<B>> {

    /** The layout under construction. */
    protected final GridLayout layout;

    /**
     * The layout given is kept and changed in place, not copied, so the caller's GridLayout sees
     * every setter call.
     */
    protected AbstractGridLayoutBuilder(GridLayout layout) {
        this.layout = layout;
    }

    /**
     * The cast is unchecked and holds only when a subclass names itself as B; otherwise the
     * mismatch surfaces as a ClassCastException where a setter's result is used.
     */
    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /** Number of columns. */
    public B columns(int columns) {
        layout.numColumns = columns;
        return self();
    }

    /**
     * numColumns and the other aliases below only forward to columns, so a change to columns
     * covers them all.
     */
    public B numColumns(int columns) {
        return columns(columns);
    }

    public B setColumns(int columns) {
        return columns(columns);
    }

    public B withColumns(int columns) {
        return columns(columns);
    }

    public B columnWidth(int columns) {
        return columns(columns);
    }

    public B hc(int columns) {
        return columns(columns);
    }

    /** Whether all columns get the same width. */
    public B equalWidth(boolean equal) {
        layout.makeColumnsEqualWidth = equal;
        return self();
    }

    public B makeColumnsEqualWidth(boolean equal) {
        return equalWidth(equal);
    }

    public B ls(boolean equal) {
        return equalWidth(equal);
    }

    /** Margin on the left and right ({@code width}) and on top and bottom ({@code height}). */
    public B margins(int width, int height) {
        layout.marginWidth = width;
        layout.marginHeight = height;
        return self();
    }

    public B marginSize(int width, int height) {
        return margins(width, height);
    }

    public B margin(int width, int height) {
        return margins(width, height);
    }

    public B setMargin(int width, int height) {
        return margins(width, height);
    }

    public B setMargins(int width, int height) {
        return margins(width, height);
    }

    public B withMargins(int width, int height) {
        return margins(width, height);
    }

    public B padding(int width, int height) {
        return margins(width, height);
    }

    public B aA(int width, int height) {
        return margins(width, height);
    }

    /**
     * Sets only the even margin; marginLeft and marginRight stay as they are, and GridLayout adds
     * them on top of it.
     */
    public B marginWidth(int width) {
        layout.marginWidth = width;
        return self();
    }

    public B marginHeight(int height) {
        layout.marginHeight = height;
        return self();
    }

    public B setMarginHeight(int height) {
        return marginHeight(height);
    }

    /** Separate margins on each side, instead of the even ones. */
    public B extendedMargins(int left, int right, int top, int bottom) {
        // GridLayout adds marginWidth to marginLeft and marginRight, and marginHeight to top and
        // bottom, so the even margins are zeroed first: with marginWidth 5, extendedMargins(10,
        // 10, 0, 0) would otherwise leave 15 pixels on each side.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginLeft = left;
        layout.marginRight = right;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        return self();
    }

    /**
     * Four arguments mean per-side margins, while the two-argument margins overload sets the even
     * ones instead.
     */
    public B margins(int left, int right, int top, int bottom) {
        return extendedMargins(left, right, top, bottom);
    }

    public B margin(int left, int right, int top, int bottom) {
        return extendedMargins(left, right, top, bottom);
    }

    public B setMargins(int left, int right, int top, int bottom) {
        return extendedMargins(left, right, top, bottom);
    }

    public B padding(int left, int right, int top, int bottom) {
        return extendedMargins(left, right, top, bottom);
    }

    public B setPadding(int left, int right, int top, int bottom) {
        return extendedMargins(left, right, top, bottom);
    }

    public B insets(int left, int right, int top, int bottom) {
        return extendedMargins(left, right, top, bottom);
    }

    public B c(int left, int right, int top, int bottom) {
        return extendedMargins(left, right, top, bottom);
    }

    /** Left and right margins only. */
    public B horizontalMargins(int left, int right) {
        // Zeroes only marginWidth, so marginHeight and the top and bottom margins stay in force.
        layout.marginWidth = 0;
        layout.marginLeft = left;
        layout.marginRight = right;
        return self();
    }

    /**
     * Unlike marginWidth(int), two arguments set the left and right margins and clear the even
     * width.
     */
    public B marginWidth(int left, int right) {
        return horizontalMargins(left, right);
    }

    /** Top and bottom margins only. */
    public B verticalMargins(int top, int bottom) {
        // Zeroes only marginHeight, so marginWidth and the left and right margins stay in force.
        layout.marginHeight = 0;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        return self();
    }

    public B marginHeight(int top, int bottom) {
        return verticalMargins(top, bottom);
    }

    /** Space between columns and between rows; a negative value keeps the current one. */
    public B spacing(int horizontal, int vertical) {
        // A negative value keeps the current spacing: spacing(-1, 8) leaves horizontalSpacing
        // unchanged and sets verticalSpacing to 8.
        if (horizontal >= 0) {
            layout.horizontalSpacing = horizontal;
        }
        if (vertical >= 0) {
            layout.verticalSpacing = vertical;
        }
        return self();
    }

    public B setSpacing(int horizontal, int vertical) {
        return spacing(horizontal, vertical);
    }

    public B spacingSize(int horizontal, int vertical) {
        return spacing(horizontal, vertical);
    }

    public B aB(int horizontal, int vertical) {
        return spacing(horizontal, vertical);
    }

    /**
     * There is no sign check here, unlike spacing, so a negative value is stored as given.
     */
    public B horizontalSpacing(int spacing) {
        layout.horizontalSpacing = spacing;
        return self();
    }

    public B verticalSpacing(int spacing) {
        layout.verticalSpacing = spacing;
        return self();
    }

    /** The finished layout. */
    public GridLayout build() {
        // Returns the same instance each time, so setters called after build still change a layout
        // already handed out.
        return layout;
    }

    public GridLayout get() {
        return build();
    }

    public GridLayout cdE() {
        return build();
    }
}
