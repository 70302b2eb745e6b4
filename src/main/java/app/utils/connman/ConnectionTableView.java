package app.utils.connman;

/**
 * A table of connections whose rows the user may sort by name, server or security.
 */
class ConnectionTableView {

    /**
     * Whether clicking a column header sorts the rows.
     */
    boolean sortable = true;
}
