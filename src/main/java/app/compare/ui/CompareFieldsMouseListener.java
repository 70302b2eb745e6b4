package app.compare.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/**
 * A double click below the rows of the compare fields table adds a field; one on a row edits that row.
 */
class CompareFieldsMouseListener extends MouseAdapter {
    final ComparisonConfigDialog owner;

    CompareFieldsMouseListener(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        if (owner.compareFieldsTable.getItem(new Point(e.x, e.y)) == null) {
            owner.addCompareField();
        }
    }
}
