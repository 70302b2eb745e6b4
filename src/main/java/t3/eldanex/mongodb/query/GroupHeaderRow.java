/*
 * Header row composite for a query group. It spans both columns of the group's grid and stretches
 * horizontally. Its children go in four unequal-width columns, five pixels apart, with a
 * five-pixel right margin.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class GroupHeaderRow extends Composite {
    public GroupHeaderRow(QueryGroup parent) {
        super(parent, SWT.NONE);
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        setLayout(GridLayoutBuilder.create().numColumns(parent.isRoot()?4:4).equalWidth(false).margins(0, 0).spacing(5, -1).extendedMargins(0,5,0,0).build());
    }
}
