package app.diff.view;

import org.eclipse.swt.graphics.Point;

/**
 * A mark between the two compare trees, from the selected row of the left tree to the row of the
 * same document in the right tree, in the coordinates of the line layer.
 */
class ConnectionLine {

    final Point from;
    final Point to;

    ConnectionLine(Point from, Point to) {
        this.from = from;
        this.to = to;
    }
}
