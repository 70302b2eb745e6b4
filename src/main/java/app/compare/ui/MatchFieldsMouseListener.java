package app.compare.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/**
 * A double click below the rows of the match fields table adds a field; one on a row edits that row.
 */
class MatchFieldsMouseListener extends MouseAdapter {
    final ComparisonConfigDialog owner;

    MatchFieldsMouseListener(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        if (owner.matchFieldsTable.getItem(new Point(e.x, e.y)) == null) {
            owner.addMatchField();
        }
    }
}
