/*
 * Abstracts a table viewer through which callers add, select and lay out column definitions and
 * row values without touching the widget itself. Events reach callers as TableEventListener
 * handlers registered with addHandler and removed with removeHandler. addFocusListener is a
 * default method built on that same path.
 */
package app.utils.pagedtable;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.tableview.SortMode;
import t3.utils.preferences.PropertyStore;
import t3.utils.widgets.TabMarker;

public interface ViewerHandle {
    int getItemCount();
    int getColumnCount();
    Collection findItems(String regex);
    void dispose();
    void setEnabled(boolean enabled);
    Composite getParent();
    void setTopIndex(int index);
    void setSelectionRange(int start, int end);
    /**
     * Items here are columns: addItem, removeItem, selectItem and indexOfItem take a
     * ColumnDefinition, while addValue, removeValue and indexOf work on row objects.
     */
    void addItem(ColumnDefinition column, SortMode mode);
    void refreshAll();
    void clearSelection();
    void replaceItems(List oldItems, List newItems);
    void setHeaderVisible(boolean visible);
    void setLinesVisible(boolean visible);
    boolean isDisposed();
    Font getFont();
    void removeItem(ColumnDefinition column);
    void showSelection();
    int indexOfItem(ColumnDefinition column);

    default void addFocusListener(FocusListener listener) {
        // Each call wraps the listener in a new FocusForwarder that the caller never receives, so
        // this default returns nothing that could later be passed to removeHandler.
        addHandler(new FocusForwarder(this, listener));
    }

    void removeHandler(TableEventListener listener);
    void addHandler(TableEventListener listener);
    boolean setFocus();

    void addValue(Object v);
    void removeValue(Object v);
    void selectItem(ColumnDefinition item);
    void setComparator(Comparator comparator);

    void setSortable(boolean sortable);
    void setContentProvider(PropertyStore provider);
    void setModel(ColumnSpec model);
    void refresh();
    ColumnSpec getModel();
    Optional getItemAt(int row);
    int indexOf(Object v);
    Optional getItemByRow(int row);
    ImmutableList getSelection();
    void setFilter(CheckProvider provider);
    TabMarker getCellEditor();
    void setCellEditor(TabMarker editor);
    boolean isEditable();
    void setFullSelection(boolean fullSelection);
    void setMultiSelect(boolean multiSelect);
    int[] getColumnWidths();
    void setColumnWidths(int[] widths);
    void resetLayout();
}
