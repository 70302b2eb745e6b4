package t3.utils.plan.ui.ascii;

import t3.utils.plan.ui.CanvasTarget;

/**
 * Grid of characters that the ascii plan view is drawn on. Cells off the grid (left of or above
 * it) are not drawn.
 */
public interface AsciiCanvas extends CanvasTarget {

    /**
     * Puts ch at x, y relative to the current origin.
     *
     * @return  Whether the cell lies on the grid and was written
     */
    boolean putChar(int x, int y, Character ch);

    /**
     * Puts the characters of text from x, y rightwards.
     */
    void putText(int x, int y, String text);
}
