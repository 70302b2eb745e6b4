package t3.utils.docsview.tableview;

/**
 * Marks a view that shows the values of document nodes in the cells of a table.
 */
public interface ValueNode {
}
