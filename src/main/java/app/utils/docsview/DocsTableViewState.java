package app.utils.docsview;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import t3.utils.docsview.tableview.CellValue;
import t3.utils.docsview.tableview.DocsField;
import t3.utils.widgets.SwtUtils;

/**
 * The column settings of a table view that outlive its panels and are saved with the view: the
 * hidden columns, the marked columns of each level, the column order the user arranged and the
 * order mode.
 */
public class DocsTableViewState {
    /** Width of a column shown at its default width. */
    private static final int DEFAULT_WIDTH = 120;

    /** Width a hidden column keeps, so it can be found and shown again. */
    public int hiddenWidth = 10;

    private Set<String> hidden = new HashSet<>();
    private Set<String> sorted = new HashSet<>();
    private Map<Object, Integer> columnOrder = new HashMap<>();
    /** Null until set on the view: the view then takes the preferences' default order. */
    private TableSortMode sortMode;

    public boolean isHidden(DocsField field) {
        return hidden.contains(field.getName());
    }

    public void hide(DocsField field) {
        hidden.add(field.getName());
    }

    public void show(DocsField field) {
        hidden.remove(field.getName());
    }

    /**
     * The width a column is shown at: the hidden width for a hidden column, the default width
     * otherwise.
     */
    public int getWidth(DocsField field) {
        return isHidden(field) ? hiddenWidth : SwtUtils.scaleX(DEFAULT_WIDTH);
    }

    /**
     * Whether the field is marked at the level of the value; marks of one level don't show on
     * another.
     */
    public boolean isSorted(CellValue value, DocsField field) {
        return sorted.contains(levelKey(value, field));
    }

    public void setSorted(CellValue value, DocsField field, boolean mark) {
        if (mark) {
            sorted.add(levelKey(value, field));
        } else {
            sorted.remove(levelKey(value, field));
        }
    }

    private static String levelKey(CellValue value, DocsField field) {
        StringBuilder key = new StringBuilder();
        for (DocsField.Segment segment : field.getSubFields().getChildren()) {
            key.append(segment.getName()).append('/');
        }
        return key.append(value.getDisplayName()).append(':').append(field.getName()).toString();
    }

    /**
     * The columns' positions by column key, as the user last arranged them.
     */
    public Map<Object, Integer> getColumnOrder() {
        return columnOrder;
    }

    public void setColumnOrder(Map<Object, Integer> columnOrder) {
        this.columnOrder = new HashMap<>(columnOrder);
    }

    public TableSortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(TableSortMode sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Forgets hidden and marked columns and the arranged order.
     */
    public void clear() {
        hidden.clear();
        sorted.clear();
        columnOrder.clear();
        sortMode = null;
    }

    public static void registerConverters(XStream stream) {
        stream.alias("docsTableViewState", DocsTableViewState.class);
        stream.alias("columnKey", t3.utils.docsview.tableview.ColumnKey.class);
    }
}
