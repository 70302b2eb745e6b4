package t3.utils.plan.ui;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.Lists;

/**
 * Node of the plan view: a rectangle at x, y (relative to the node it is attached to) that draws
 * itself and the nodes attached to it. A node with an output (an explanation) is what the hover
 * popup finds under the pointer.
 */
public abstract class UiStage extends ExplainViewPart {

    private final List<UiStage> children = new ArrayList<>();

    private ExplainOutput output = null;

    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;

    /**
     * @param parent  The node this one is built under; it becomes part of the drawing only through
     *                that node's attach (or a stage group's addStage)
     */
    public UiStage(UiStage parent) {
    }

    /**
     * The node that nodes built by this one hang under: this node itself.
     */
    public UiStage getParentNode() {
        return this;
    }

    /**
     * Attaches a node built by this one, to be drawn relative to this node.
     */
    public void attach(UiStage stage) {
        children.add(stage);
    }

    public List<UiStage> getChildren() {
        return children;
    }

    public void attachMessage(ExplainOutput output) {
        this.output = output;
    }

    public ExplainOutput getOutput() {
        return output;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int originX() {
        return x;
    }

    public int originY() {
        return y;
    }

    /**
     * The row just below this node.
     */
    public int getNextY() {
        return y + height;
    }

    /**
     * Rows this node reaches down to, counting attached nodes.
     */
    public int getRowCount() {
        int rows = height;
        for (UiStage child : children) {
            rows = Math.max(rows, child.getRowCount());
        }
        return y + rows;
    }

    /**
     * Columns this node reaches right to, counting attached nodes.
     */
    public int getColumnCount() {
        int columns = width;
        for (UiStage child : children) {
            columns = Math.max(columns, child.getColumnCount());
        }
        return x + columns;
    }

    /**
     * The node with an output that was drawn at column, row (in the coordinates this node is
     * placed in), searching attached nodes last drawn first; null if none.
     */
    public UiStage findElementAt(StageRenderer renderer, int column, int row) {
        for (UiStage child : Lists.reverse(children)) {
            final UiStage found = child.findElementAt(renderer, column - x, row - y);
            if (found != null) {
                return found;
            }
        }
        return output != null && isCellSet(renderer, column - x, row - y) ? this : null;
    }

    /**
     * Whether this node covers the cell at x, y relative to its origin: by default every cell of
     * its rectangle.
     */
    protected boolean isCellSet(CanvasTarget g, int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /**
     * Draws this node at its own origin, then the attached nodes.
     */
    public void render(CanvasTarget g) {
        g.translate(x, y);
        try {
            draw(g);
            for (UiStage child : children) {
                child.render(g);
            }
        } finally {
            g.translate(-x, -y);
        }
    }

    /**
     * Draws this node alone, at its own origin.
     */
    protected abstract void draw(CanvasTarget g);
}
