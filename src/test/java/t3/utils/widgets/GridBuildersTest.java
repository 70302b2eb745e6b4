/*
 * Checks that the fluent GridData and GridLayout builders copy each setting into the SWT object
 * they return. Builders started with create() finish with build(), while the fillDefaults() and
 * swtDefaults() starters finish with create(). Each test builds and reads plain layout objects, so
 * no shell is opened.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.junit.jupiter.api.Test;

class GridBuildersTest {

    @Test
    void gridDataBuilderSetsEveryPartOfTheLayoutData() {
        // One chained call sets every group, and the asserts below read one field from each pair,
        // so a setter that swaps its two arguments fails here.
        GridData data = GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
                .hint(120, SWT.DEFAULT).indent(4, 0).minSize(50, 10).build();
        assertEquals(SWT.FILL, data.horizontalAlignment);
        assertEquals(SWT.CENTER, data.verticalAlignment);
        assertTrue(data.grabExcessHorizontalSpace);
        assertEquals(2, data.horizontalSpan);
        assertEquals(120, data.widthHint);
        assertEquals(4, data.horizontalIndent);
        assertEquals(50, data.minimumWidth);
    }

    @Test
    void defaultsStartersEndWithCreateAndFillTheirCell() {
        // The fillDefaults() starter sets both alignments to FILL before any other call.
        GridData filled = GridDataBuilder.fillDefaults().grab(true, true).create();
        assertEquals(SWT.FILL, filled.horizontalAlignment);
        assertEquals(SWT.FILL, filled.verticalAlignment);
        // The swtDefaults() starter leaves the horizontal alignment at SWT.BEGINNING.
        GridData plain = GridDataBuilder.swtDefaults().create();
        assertEquals(SWT.BEGINNING, plain.horizontalAlignment);
        // fill(h, v) fills and grabs only the dimensions asked for
        GridData half = GridDataBuilder.swtDefaults().fill(true, false).create();
        assertEquals(SWT.FILL, half.horizontalAlignment);
        // The dimension passed as false keeps its centred alignment and is not filled.
        assertEquals(GridData.CENTER, half.verticalAlignment);
    }

    @Test
    void gridLayoutBuilderKeepsSpacingForNegativeValuesAndSplitsExtendedMargins() {
        // The -1 given for horizontal spacing is the case where the builder keeps the existing
        // value, while 10 replaces the vertical one.
        GridLayout layout = GridLayoutBuilder.create().columns(3).equalWidth(true).spacing(-1, 10)
                .extendedMargins(1, 2, 3, 4).build();
        assertEquals(3, layout.numColumns);
        assertTrue(layout.makeColumnsEqualWidth);
        // Compares with a fresh GridLayout's default rather than a fixed number, so the test
        // follows whatever default SWT uses.
        assertEquals(new GridLayout().horizontalSpacing, layout.horizontalSpacing);
        assertEquals(10, layout.verticalSpacing);
        // After extendedMargins(1, 2, 3, 4) the test expects marginWidth to be 0 and the fourth
        // argument to land in marginBottom.
        assertEquals(0, layout.marginWidth);
        assertEquals(4, layout.marginBottom);
        // A layout from fillDefaults() has no outer margins in either direction.
        GridLayout compact = GridLayoutBuilder.fillDefaults().create();
        assertEquals(0, compact.marginWidth);
        assertEquals(0, compact.marginHeight);
    }
}
