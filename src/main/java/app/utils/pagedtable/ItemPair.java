/*
 * Pairs any data object with a column definition; both fields are set once at construction and are
 * only read afterwards.
 */
package app.utils.pagedtable;

public class ItemPair {
    private final Object data;
    private final ColumnDefinition item;
    public ItemPair(Object data, ColumnDefinition item) {
        this.data = data;
        this.item = item;
    }
    public Object getData() {
        return data;
    }
    public ColumnDefinition getItem() {
        return item;
    }
}
