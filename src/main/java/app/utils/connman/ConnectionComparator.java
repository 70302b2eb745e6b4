/*
 * Sorts connection table rows by column index by comparing the name, the server text or the
 * security label of two connection objects; sorting is offered only while the owning view's
 * sortable flag is set.
 */
package app.utils.connman;

import t3.utils.pagedtable.TableSorter;

class ConnectionComparator implements TableSorter {

    final ConnectionTableView owner;

    ConnectionComparator(ConnectionTableView owner) {
        this.owner = owner;
    }

    @Override
    public boolean isSortableColumn(int colIndex) {
        // Only indices 1 to 3 have a comparison in compareColumn; any other index would always
        // compare as equal.
        return owner.sortable &&
                (colIndex >= 1
                 && colIndex <= 3);
    }

    @Override
    public int compare(int colIndex, Object connectionInfo1, Object connectionInfo2) {
        return compareColumn(colIndex, (ConnectionInfoBase) connectionInfo1, (ConnectionInfoBase) connectionInfo2);
    }

    public int compareColumn(int colIndex, ConnectionInfoBase c1, ConnectionInfoBase c2) {
        switch (colIndex) {
            case 1:
                return c1.getName().compareTo(c2.getName());
            case 2:
                return c1.getServerText(false).compareTo(c2.getServerText(false));
            case 3:
                return c1.getSecurityLabel().compareTo(c2.getSecurityLabel());
        }
        return 0;
    }
}
