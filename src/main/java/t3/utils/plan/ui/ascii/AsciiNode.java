package t3.utils.plan.ui.ascii;

import t3.utils.n.ascii.ElementBuilder;

/**
 * Ascii node drawn as a box: a frame of box-drawing characters just outside its rectangle.
 */
public interface AsciiNode extends ElementBuilder {

    int getWidth();

    int getHeight();

    default void drawSelf(AsciiCanvas g) {
        final int w = getWidth();
        final int h = getHeight();
        g.putChar(-1, -1, '\u250c');
        g.putChar(w, -1, '\u2510');
        g.putChar(-1, h, '\u2514');
        g.putChar(w, h, '\u2518');
        for (int x = 0; x < w; x++) {
            g.putChar(x, -1, '\u2500');
            g.putChar(x, h, '\u2500');
        }
        for (int y = 0; y < h; y++) {
            g.putChar(-1, y, '\u2502');
            g.putChar(w, y, '\u2502');
        }
    }
}
