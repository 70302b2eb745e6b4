/*
 * Drawing calls land in rows of characters, offset by an origin that translate moves; beginRender
 * resets both the rows and the origin, so each render starts from an empty grid, and endRender
 * joins the rows with newlines.
 */
package t3.utils.n.ascii;

import java.util.ArrayList;
import java.util.List;

import t3.utils.plan.ui.StageRenderer;
import t3.utils.plan.ui.ascii.AsciiCanvas;

/**
 * Renderer of the ascii plan view: the stages are drawn into a grid of characters that grows as
 * needed, and at the end the grid's text is put into the stage widget.
 */
public class AsciiStageRenderer extends StageRenderer implements AsciiCanvas {

    /**
     * Row index is the line; column index within a row is the character position.
     */
    private final List<StringBuilder> rows = new ArrayList<>();

    private int originX = 0;
    private int originY = 0;

    @Override
    public void beginRender() {
        rows.clear();
        originX = 0;
        originY = 0;
    }

    @Override
    public void endRender() {
        final StringBuilder text = new StringBuilder();
        for (StringBuilder row : rows) {
            if (text.length() > 0) {
                text.append('\n');
            }
            // Strips the trailing space padding that putChar adds to reach later columns.
            text.append(row.toString().replaceAll("\\s+$", ""));
        }
        ((HoverTextBox) getController().getStageWidget()).setText(text.toString());
    }

    @Override
    public void translate(int dx, int dy) {
        originX += dx;
        originY += dy;
    }

    @Override
    public boolean putChar(int x, int y, Character ch) {
        final int column = originX + x;
        final int line = originY + y;
        // Cells left of or above the grid are dropped and reported as false.
        if (column < 0 || line < 0) {
            return false;
        }
        // Example: putChar(3, 1, 'x') on an empty grid adds two rows, then pads row 1 to "   x".
        while (rows.size() <= line) {
            rows.add(new StringBuilder());
        }
        final StringBuilder row = rows.get(line);
        while (row.length() <= column) {
            row.append(' ');
        }
        row.setCharAt(column, ch);
        return true;
    }

    @Override
    public void putText(int x, int y, String text) {
        for (int i = 0; i < text.length(); i++) {
            putChar(x + i, y, text.charAt(i));
        }
    }
}
