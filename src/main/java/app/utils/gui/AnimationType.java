package app.utils.gui;

/**
 * The animations a busy indicator can show, by their size in pixels at 96 DPI.
 */
public enum AnimationType {
    Spinner32x32(32);

    private final int edge;

    AnimationType(int edge) {
        this.edge = edge;
    }

    public int getEdge() {
        return edge;
    }
}
