package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent builder over SWT's {@link GridData}: {@code GridDataBuilder.create().grab(true, false).build()}.
 * The starters {@link #fillDefaults()} and {@link #swtDefaults()} hand out a {@link Defaults}, which
 * ends with {@link Defaults#create()} as well as with {@link #build()}.
 */
public class GridDataBuilder extends AbstractGridDataBuilder<GridDataBuilder> {

    private GridDataBuilder(GridData data) {
        super(data);
    }

    /**
     * Filling the cell in both dimensions, no grab: the screens' {@code create().grab(true, true)}
     * fills the room it grabs; {@link #swtDefaults()} gives SWT's defaults.
     */
    public static GridDataBuilder create() {
        return filling();
    }

    /** Filling the cell in both dimensions, no grab. */
    private static GridDataBuilder filling() {
        return new GridDataBuilder(new GridData(SWT.FILL, SWT.FILL, false, false));
    }

    public static GridDataBuilder builder() {
        return create();
    }

    public static GridDataBuilder createDefault() {
        return create();
    }

    public static GridDataBuilder createDefaults() {
        return create();
    }

    public static GridDataBuilder defaults() {
        return create();
    }

    public static GridDataBuilder newBuilder() {
        return create();
    }

    public static GridDataBuilder newData() {
        return create();
    }

    public static GridDataBuilder newGrid() {
        return create();
    }

    public static GridDataBuilder data() {
        return create();
    }

    public static GridDataBuilder start() {
        return create();
    }

    public static GridDataBuilder startHinted() {
        return create();
    }

    public static GridDataBuilder plain() {
        return create();
    }

    public static GridDataBuilder createPlain() {
        return create();
    }

    public static GridDataBuilder newPlainBuilder() {
        return create();
    }

    public static GridDataBuilder createBasic() {
        return create();
    }

    public static GridDataBuilder createSimple() {
        return create();
    }

    public static GridDataBuilder createEmpty() {
        return create();
    }

    public static GridDataBuilder createCell() {
        return create();
    }

    public static GridDataBuilder createInline() {
        return create();
    }

    public static GridDataBuilder createAligned() {
        return create();
    }

    public static GridDataBuilder aligned() {
        return create();
    }

    public static GridDataBuilder createLabel() {
        return create();
    }

    public static GridDataBuilder newLabelData() {
        return create();
    }

    public static GridDataBuilder forButton() {
        return create();
    }

    public static GridDataBuilder createSpanning() {
        return create();
    }

    public static GridDataBuilder createSpanned() {
        return create();
    }

    public static GridDataBuilder newSpannedBuilder() {
        return create();
    }

    public static GridDataBuilder createHinted() {
        return create();
    }

    public static GridDataBuilder createWithMargins() {
        return create();
    }

    public static GridDataBuilder createGrid() {
        return create();
    }

    public static GridDataBuilder createRoot() {
        return create();
    }

    public static GridDataBuilder createForText() {
        return create();
    }

    public static GridDataBuilder autoCreateData() {
        return create();
    }

    public static GridDataBuilder cdx() {
        return create();
    }

    public static GridDataBuilder createFill() {
        return filling();
    }

    public static GridDataBuilder fill() {
        return filling();
    }

    public static GridDataBuilder filled() {
        return filling();
    }

    public static GridDataBuilder fillBuilder() {
        return filling();
    }

    public static GridDataBuilder fillGrid() {
        return filling();
    }

    public static GridDataBuilder createFilled() {
        return filling();
    }

    public static GridDataBuilder completeGridData() {
        return filling();
    }

    public static GridDataBuilder createFlexible() {
        return filling();
    }

    public static GridDataBuilder createGrow() {
        return filling();
    }

    public static GridDataBuilder createWide() {
        return filling();
    }

    /** A field that fills its row horizontally and takes the spare width. */
    public static GridDataBuilder forField() {
        return new GridDataBuilder(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    public static GridDataBuilder createHorizontal() {
        return forField();
    }

    public static GridDataBuilder createWrapping() {
        return forField();
    }

    /** Filling the cell in both dimensions, no grab; ends with {@link Defaults#create()}. */
    public static Defaults fillDefaults() {
        return new Defaults(new GridData(SWT.FILL, SWT.FILL, false, false));
    }

    public static Defaults fillGridData() {
        return fillDefaults();
    }

    /** SWT's defaults; ends with {@link Defaults#create()}. */
    public static Defaults swtDefaults() {
        return new Defaults(new GridData());
    }

    /** As {@link #fillDefaults()}: the migration tab's chains grab room that they fill. */
    public static Defaults gridData() {
        return fillDefaults();
    }

    public static Defaults defaultGridData() {
        return swtDefaults();
    }

    public static Defaults swtGridData() {
        return swtDefaults();
    }

    /** A label's cell: beginning, centred vertically. */
    public static Defaults labelDefaults() {
        return new Defaults(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    }

    /** The builder handed out by {@link #fillDefaults()} and {@link #swtDefaults()}. */
    public static final class Defaults extends AbstractGridDataBuilder<Defaults> {

        private Defaults(GridData data) {
            super(data);
        }

        public GridData create() {
            return build();
        }
    }
}
