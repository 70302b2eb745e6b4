package t3.eldanex.gui.aggregation;

import java.util.Iterator;

import t3.utils.preferences.AppPreferences;

/**
 * The Class IndentedWriter.
 */
public class IndentedWriter {

    /**
     * The width is read once per writer, so later preference changes do not affect it. For
     * example, a size of 2 at depth 3 gives 6 spaces.
     */
    private final String indentUnit = " ".repeat(AppPreferences.getInstance().getIndentSize());

    private final StringBuilder builder;

    // Current indentation level
    private int depth = 0;

    // Whether we should write indent on first write (needed to prevent indenting an empty
    // line on empty blocks).
    private boolean atLineStart = true;

    /**
     * Instantiates a new indented writer.
     *
     * @param builder the builder
     */
    IndentedWriter(StringBuilder builder) {
        this.builder = builder;
    }

    /**
     * New line.
     *
     * @return the indented writer
     */
    public IndentedWriter newLine() {
        // End current line, prepare to start new one
        atLineStart = true;
        builder.append(System.lineSeparator());
        return this;
    }

    /**
     * Append.
     *
     * @param text the text
     *
     * @return the indented writer
     */
    public IndentedWriter append(Object text) {
        // Start new line at current depth if at the line start
        writeIndent();
        builder.append(text);
        return this;
    }

    /**
     * Append block.
     *
     * @param header the header
     * @param body the body
     * @param tail the tail
     *
     * @return the indented writer
     */
    public IndentedWriter appendBlock(String header, Printable body, String tail) {
        // The body is written one level deeper and the tail at the starting level. An empty body
        // gives "{\n\n}", and the blank line has no spaces because the indent is written lazily.
        append(header).indent().newLine();
        body.print(this);
        outdent().newLine().append(tail);
        return this;
    }

    /**
     * Append joined.
     *
     * @param items the items
     * @param glue the glue
     *
     * @return the indented writer
     */
    public IndentedWriter appendJoined(Iterable items, Printable glue) {
        // The glue goes only between items, never after the last one. Each item must be Printable.
        for (Iterator iter = items.iterator(); iter.hasNext(); ) {
            ((Printable) iter.next()).print(this);
            if (iter.hasNext()) {
                glue.print(this);
            }
        }
        return this;
    }

    /**
     * Indent.
     *
     * @return the indented writer
     */
    private IndentedWriter indent() {
        ++depth;
        return this;
    }

    /**
     * Outdent.
     *
     * @return the indented writer
     */
    private IndentedWriter outdent() {
        // Depth is not bounded here. At zero or below, writeIndent adds nothing.
        --depth;
        return this;
    }

    /**
     * Write indent.
     *
     * @return the indented writer
     */
    private IndentedWriter writeIndent() {
        // We can't do that on indent since it's called even though block is empty
        if (atLineStart && depth > 0) {
            // Only the first append on a line writes the indent; later appends on that line are
            // not indented again.
            builder.append(indentUnit.repeat(depth));
            atLineStart = false;
        }
        return this;
    }
}
