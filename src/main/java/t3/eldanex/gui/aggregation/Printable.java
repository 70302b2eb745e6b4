package t3.eldanex.gui.aggregation;

/**
 * Something that writes itself to an IndentedWriter.
 */
@FunctionalInterface
interface Printable {
    void print(IndentedWriter writer);
}
