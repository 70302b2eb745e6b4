/*
 * Draws an arrow made of horizontal and vertical runs, one character per cell, on an ascii canvas.
 * layoutPoints checks and stores the corner points and sizes the node to their bounding box. draw
 * then walks the points in order in node-local coordinates, and cells records each cell the canvas
 * accepted, for isCellSet.
 */
package t3.utils.n.ascii.nodes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import t3.utils.plan.ui.base.AbstractArrowPath;
import t3.utils.plan.ui.ascii.AsciiCanvas;
import t3.utils.n.ascii.ElementBuilder;
import t3.utils.plan.ui.CanvasTarget;
import t3.utils.plan.ui.IntPair;
import t3.utils.plan.ui.UiStage;

public class ArrowPath extends AbstractArrowPath implements ElementBuilder {

    private List<IntPair> points = new ArrayList<>();
    private Set cells = new HashSet();

    public ArrowPath(UiStage parent) {
        super(parent);
    }

    /**
     * Rejects fewer than two points and any step that moves on both axes. A repeated consecutive
     * point moves on neither axis and is rejected too.
     */
    public void layoutPoints(IntPair... pts) {
        if (pts.length < 2) {
            throw new IllegalArgumentException("expected at least two arrow path points");
        }

        IntPair prev = null;
        for (IntPair p : pts) {
            if (prev != null) {
                if (p.x == prev.x && p.y != prev.y) {
                    // ok
                } else if (p.y == prev.y && p.x != prev.x) {
                    // ok
                } else {
                    throw new IllegalArgumentException("ascii arrows support only horizontal and vertical segments");
                }
            }
            points.add(p);
            prev = p;
        }

        // The node box is the points' bounding box: for (8,1) and (4,1) it starts at x 4, y 1, and
        // from that origin the width is 8 - 4 + 1 = 5 and the height 1.
        setX(points.stream().map(p -> p.x).reduce(Integer.MAX_VALUE, Integer::min));
        setY(points.stream().map(p -> p.y).reduce(Integer.MAX_VALUE, Integer::min));

        setWidth(points.stream().map(p -> p.x).reduce(Integer.MIN_VALUE, Integer::max) - originX() + 1);
        setHeight(points.stream().map(p -> p.y).reduce(Integer.MIN_VALUE, Integer::max) - originY() + 1);
    }

    @Override
    public void draw(CanvasTarget g) {
        // Expects layoutPoints to have run; with no points, it.next() throws
        // NoSuchElementException.
        Iterator<IntPair> it = points.iterator();

        IntPair prev = it.next();
        IntPair current;
        int x = 0, y = 0;
        Character tail = null;

        while (it.hasNext()) {
            current = it.next();

            // select pattern to draw the current segment
            int sx = 0;
            int sy = 0;
            Character tc, lc, hc;
            int l;
            // tc caps the segment's start cell, lc fills its middle, hc caps its end cell and tail
            // is the arrowhead. sx and sy give the step, and l counts cells including both ends.
            if (current.x == prev.x && current.y != prev.y) {
                if (current.y > prev.y) {
                    tc = '\u2577';
                    lc = '\u2502';
                    hc = '\u2575';
                    tail = '\u25bc';
                    sy = 1;
                    l = current.y - prev.y + 1;
                } else {
                    tc = '\u2575';
                    lc = '\u2502';
                    hc = '\u2577';
                    tail = '\u25b2';
                    sy = -1;
                    l = prev.y - current.y + 1;
                }
            } else if (current.y == prev.y && current.x != prev.x) {
                if (current.x > prev.x) {
                    tc = '\u2576';
                    lc = '\u2500';
                    hc = '\u2574';
                    tail = '\u25ba';
                    sx = 1;
                    l = current.x - prev.x + 1;
                } else {
                    tc = '\u2574';
                    lc = '\u2500';
                    hc = '\u2576';
                    tail = '\u25c4';
                    sx = -1;
                    l = prev.x - current.x + 1;
                }
            } else {
                throw new IllegalArgumentException("ascii arrows support only horizontal and vertical segments");
            }

            // Points are absolute, so the start is shifted by the origin into node-local cells.
            int dx = prev.x - originX();
            int dy = prev.y - originY();
            drawCell(g, dx, dy, tc);

            x = dx + sx;
            y = dy + sy;

            // Draws l - 2 middle cells. A run from x 0 to x 3 gives l 4: the start cap at 0, body
            // at 1 and 2, and the end cap at 3. At a corner, the next segment's start cap goes
            // into that same cell.
            for (int i = 0; i < l - 2; i++) {
                drawCell(g, x, y, lc);
                x += sx;
                y += sy;
            }

            drawCell(g, x, y, hc);
            prev = current;
        }

        // The arrowhead for the last segment's direction goes into the final point's cell, where
        // that segment's end cap was drawn.
        drawCell(g, x, y, tail);
    }

    private void drawCell(CanvasTarget g, int x, int y, Character ch) {
        AsciiCanvas cg = (AsciiCanvas) g;
        if (cg.putChar(x, y, ch)) {
            cells.add(new IntPair(x, y));
        }
    }

    /**
     * Answers from cells, so only characters the canvas accepted count as part of the arrow.
     */
    @Override
    protected boolean isCellSet(CanvasTarget g, int x, int y) {
        return cells.contains(new IntPair(x, y));
    }
}
