package t3.utils.docsview.tableview;

import java.util.Objects;

import app.utils.document.FieldType;

/**
 * Identifies a table column by its field name and type. Saved column orders and columns added by
 * the user are keyed by it.
 */
public final class ColumnKey {
    private final String name;
    private final FieldType type;

    public ColumnKey(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public FieldType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColumnKey)) return false;
        ColumnKey that = (ColumnKey) o;
        return Objects.equals(name, that.name) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    @Override
    public String toString() {
        return name;
    }
}
