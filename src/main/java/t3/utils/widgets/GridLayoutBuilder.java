/*
 * Each starter makes a fresh GridLayout and hands it to the superclass, so no two builders share a
 * layout. The starters fall into four groups: create and its aliases keep SWT's defaults, tight
 * and its aliases clear the outer margins, from copies a composite's grid layout, and fillDefaults
 * and swtDefaults (with their aliases) return a Defaults instead of a GridLayoutBuilder. A
 * Defaults chain can end with create() or build(), which give the same result. The many alias
 * names differ only in which of these starters they call, not in the layout they produce.
 */
package t3.utils.widgets;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Fluent builder over SWT's {@link GridLayout}: {@code GridLayoutBuilder.create().columns(2).build()}.
 * The starters {@link #fillDefaults()} and {@link #swtDefaults()} hand out a {@link Defaults}, which
 * ends with {@link Defaults#create()} as well as with {@link #build()}.
 */
public class GridLayoutBuilder extends AbstractGridLayoutBuilder<GridLayoutBuilder> {

    /**
     * Private, so a GridLayoutBuilder can only come from one of the static starters below.
     */
    private GridLayoutBuilder(GridLayout layout) {
        super(layout);
    }

    /** SWT's defaults: one column, margins and spacing of 5. */
    public static GridLayoutBuilder create() {
        return new GridLayoutBuilder(new GridLayout());
    }

    /** One column without margins. */
    private static GridLayoutBuilder tight() {
        // Only marginWidth and marginHeight change from SWT's 5 to 0; the spacing between cells
        // stays at 5 and there is still one column.
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return new GridLayoutBuilder(layout);
    }

    /** Starts from a copy of the composite's grid layout, or from SWT's defaults when it has none. */
    public static GridLayoutBuilder from(Composite composite) {
        Layout current = composite.getLayout();
        // A new layout is filled in rather than the composite's own being reused, so settings made
        // through the builder do not reach the composite until the built layout is set on it.
        GridLayout layout = new GridLayout();
        // A composite with no layout (null) or with another kind of layout fails this test and
        // gets SWT's defaults; the composite itself must not be null, since getLayout is called on
        // it.
        if (current instanceof GridLayout) {
            GridLayout old = (GridLayout) current;
            layout.numColumns = old.numColumns;
            layout.makeColumnsEqualWidth = old.makeColumnsEqualWidth;
            layout.marginWidth = old.marginWidth;
            layout.marginHeight = old.marginHeight;
            layout.marginLeft = old.marginLeft;
            layout.marginRight = old.marginRight;
            layout.marginTop = old.marginTop;
            layout.marginBottom = old.marginBottom;
            layout.horizontalSpacing = old.horizontalSpacing;
            layout.verticalSpacing = old.verticalSpacing;
        }
        return new GridLayoutBuilder(layout);
    }

    /**
     * All the aliases from here on return create(), so each gives one column with margins and
     * spacing of 5 whatever its name suggests; columns() and rows(), for example, set no column
     * count.
     */
    public static GridLayoutBuilder builder() {
        return create();
    }

    public static GridLayoutBuilder newBuilder() {
        return create();
    }

    public static GridLayoutBuilder defaultBuilder() {
        return create();
    }

    public static GridLayoutBuilder simpleBuilder() {
        return create();
    }

    public static GridLayoutBuilder nestedBuilder() {
        return create();
    }

    public static GridLayoutBuilder builderEqual() {
        return create();
    }

    public static GridLayoutBuilder standard() {
        return create();
    }

    public static GridLayoutBuilder defaults() {
        return create();
    }

    public static GridLayoutBuilder createDefault() {
        return create();
    }

    public static GridLayoutBuilder createSimple() {
        return create();
    }

    public static GridLayoutBuilder createCentered() {
        return create();
    }

    public static GridLayoutBuilder createWithMargins() {
        return create();
    }

    public static GridLayoutBuilder newMarginBuilder() {
        return create();
    }

    public static GridLayoutBuilder createPadded() {
        return create();
    }

    public static GridLayoutBuilder layoutWithMargins() {
        return create();
    }

    public static GridLayoutBuilder createColumns() {
        return create();
    }

    public static GridLayoutBuilder createForColumns() {
        return create();
    }

    public static GridLayoutBuilder createColumn() {
        return create();
    }

    public static GridLayoutBuilder columns() {
        return create();
    }

    public static GridLayoutBuilder rows() {
        return create();
    }

    public static GridLayoutBuilder createRow() {
        return create();
    }

    public static GridLayoutBuilder createRowLayout() {
        return create();
    }

    public static GridLayoutBuilder rowLayout() {
        return create();
    }

    public static GridLayoutBuilder rowBuilder() {
        return create();
    }

    public static GridLayoutBuilder createToolbarLayout() {
        return create();
    }

    public static GridLayoutBuilder createGrid() {
        return create();
    }

    public static GridLayoutBuilder layout() {
        return create();
    }

    public static GridLayoutBuilder newLayout() {
        return create();
    }

    public static GridLayoutBuilder start() {
        return create();
    }

    public static GridLayoutBuilder cdB() {
        return create();
    }

    public static GridLayoutBuilder cdC() {
        return create();
    }

    public static GridLayoutBuilder defaultGridLayout() {
        return create();
    }

    public static GridLayoutBuilder completeGridLayout() {
        return create();
    }

    /**
     * The aliases from here on return tight(), including createFill, createEmpty and inline: one
     * column, zero margins, spacing of 5.
     */
    public static GridLayoutBuilder createCompact() {
        return tight();
    }

    public static GridLayoutBuilder compact() {
        return tight();
    }

    public static GridLayoutBuilder compactGridLayout() {
        return tight();
    }

    public static GridLayoutBuilder newCompactBuilder() {
        return tight();
    }

    public static GridLayoutBuilder createTight() {
        return tight();
    }

    public static GridLayoutBuilder createWithoutMargins() {
        return tight();
    }

    public static GridLayoutBuilder createNoMargins() {
        return tight();
    }

    public static GridLayoutBuilder createPlain() {
        return tight();
    }

    public static GridLayoutBuilder startPlain() {
        return tight();
    }

    public static GridLayoutBuilder createEmpty() {
        return tight();
    }

    public static GridLayoutBuilder createBlank() {
        return tight();
    }

    public static GridLayoutBuilder createFill() {
        return tight();
    }

    public static GridLayoutBuilder inline() {
        return tight();
    }

    /** No margins; ends with {@link Defaults#create()}. */
    public static Defaults fillDefaults() {
        // The same margins as tight(), but wrapped in a Defaults so that the chain can end with
        // create().
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return new Defaults(layout);
    }

    /**
     * The next three aliases return fillDefaults(), so each gives zero margins.
     */
    public static Defaults fillGridLayout() {
        return fillDefaults();
    }

    public static Defaults tightDefaults() {
        return fillDefaults();
    }

    public static Defaults paneDefaults() {
        return fillDefaults();
    }

    /** SWT's defaults; ends with {@link Defaults#create()}. */
    public static Defaults swtDefaults() {
        return new Defaults(new GridLayout());
    }

    /**
     * The next three aliases return swtDefaults(); gridLayout() therefore keeps the margins of 5,
     * unlike fillGridLayout().
     */
    public static Defaults gridLayout() {
        return swtDefaults();
    }

    public static Defaults swtGridLayout() {
        return swtDefaults();
    }

    public static Defaults columnDefaults() {
        return swtDefaults();
    }

    /** The builder handed out by {@link #fillDefaults()} and {@link #swtDefaults()}. */
    public static final class Defaults extends AbstractGridLayoutBuilder<Defaults> {

        /**
         * Private, so only fillDefaults() and swtDefaults() create a Defaults.
         */
        private Defaults(GridLayout layout) {
            super(layout);
        }

        /**
         * Returns exactly what build() returns, so either call finishes a chain begun by
         * fillDefaults() or swtDefaults().
         */
        public GridLayout create() {
            return build();
        }
    }
}
