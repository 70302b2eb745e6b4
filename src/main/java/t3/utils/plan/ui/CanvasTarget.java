package t3.utils.plan.ui;

/**
 * Surface that plan view nodes draw on. Each node draws at its own origin; the surface is moved
 * to that origin first.
 */
public interface CanvasTarget {

    /**
     * Moves the origin that drawing is relative to by dx, dy.
     */
    void translate(int dx, int dy);
}
