/*
 * Abstract base that implements ViewerHandle by passing each call straight to a wrapped delegate
 * and returning the delegate's result unchanged. Subclasses override only the calls they want to
 * change; PagedTableView overrides the item-list calls so that it can show one page at a time.
 * ViewerHandle methods that are not forwarded here, such as refresh and getParent, are left to
 * subclasses.
 */
package app.utils.pagedtable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.graphics.Font;

import t3.utils.docsview.tableview.SortMode;
import t3.utils.widgets.TabMarker;

abstract public class ForwardingTableView implements
        ViewerHandle {
    /**
     * Protected so that subclasses can reach the wrapped view directly and bypass their own
     * overrides, as PagedTableView does when it pushes a built page.
     */
    protected final ViewerHandle delegate;

    public ForwardingTableView(ViewerHandle delegate) {
        // Fails fast with NullPointerException, so every forwarded call can rely on a non-null
        // delegate.
        Preconditions.checkNotNull(delegate);
        this.delegate = delegate;
    }


    @Override
    public int getItemCount() {
        return this.delegate.getItemCount();
    }

    @Override
    public int getColumnCount() {
        return this.delegate.getColumnCount();
    }

    @Override
    public Collection findItems(String name) {
        return this.delegate.findItems(name);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.delegate.setEnabled(enabled);
    }

    @Override
    public void dispose() {
        this.delegate.dispose();
    }

    @Override
    public void setTopIndex(int index) {
        this.delegate.setTopIndex(index);
    }

    @Override
    public void setSelectionRange(int fromIndex, int toIndex) {
        this.delegate.setSelectionRange(fromIndex, toIndex);
    }

    /**
     * PagedTableView overrides this to index its full item list rather than the delegate's rows.
     */
    @Override
    public Optional getItemAt(int index) {
        return this.delegate.getItemAt(index);
    }

    @Override
    public void addItem(ColumnDefinition column, SortMode sortMode) {
        this.delegate.addItem(column, sortMode);
    }

    @Override
    public void refreshAll() {
        this.delegate.refreshAll();
    }

    @Override
    public void clearSelection() {
        this.delegate.clearSelection();
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        this.delegate.setHeaderVisible(visible);
    }

    @Override
    public void setLinesVisible(boolean visible) {
        this.delegate.setLinesVisible(visible);
    }

    /**
     * PagedTableView overrides this to keep the full list itself and give the delegate only the
     * current page plus the placeholder columns.
     */
    @Override
    public void replaceItems(List headers, List items) {
        this.delegate.replaceItems(headers, items);
    }

    @Override
    public boolean isDisposed() {
        return this.delegate.isDisposed();
    }

    @Override
    public Font getFont() {
        return this.delegate.getFont();
    }

    @Override
    public void removeItem(ColumnDefinition column) {
        this.delegate.removeItem(column);
    }

    @Override
    public void showSelection() {
        this.delegate.showSelection();
    }

    /**
     * PagedTableView answers this from its full list, so its indices refer to all items, not to
     * displayed rows.
     */
    @Override
    public int indexOfItem(ColumnDefinition column) {
        return this.delegate.indexOfItem(column);
    }

    @Override
    public void addHandler(TableEventListener listener) {
        this.delegate.addHandler(listener);
    }

    @Override
    public void removeHandler(TableEventListener listener) {
        this.delegate.removeHandler(listener);
    }

    @Override
    public boolean setFocus() {
        return this.delegate.setFocus();
    }

    @Override
    public void addValue(Object value) {
        this.delegate.addValue(value);
    }

    @Override
    public void removeValue(Object value) {
        this.delegate.removeValue(value);
    }

    @Override
    public void selectItem(ColumnDefinition column) {
        this.delegate.selectItem(column);
    }

    @Override
    public void setComparator(Comparator comparator) {
        this.delegate.setComparator(comparator);
    }

    @Override
    public void setSortable(boolean sortable) {
        this.delegate.setSortable(sortable);
    }

    /**
     * PagedTableView overrides this to bring the model's owner column into the visible page first.
     */
    @Override
    public void setModel(ColumnSpec model) {
        this.delegate.setModel(model);
    }

    @Override
    public ColumnSpec getModel() {
        return this.delegate.getModel();
    }

    @Override
    public int indexOf(Object value) {
        return this.delegate.indexOf(value);
    }

    @Override
    public Optional getItemByRow(int row) {
        return this.delegate.getItemByRow(row);
    }

    /**
     * PagedTableView's override returns every held item instead of the delegate's selection.
     */
    @Override
    public ImmutableList getSelection() {
        return this.delegate.getSelection();
    }

    @Override
    public TabMarker getCellEditor() {
        return this.delegate.getCellEditor();
    }

    @Override
    public void setCellEditor(TabMarker editor) {
        this.delegate.setCellEditor(editor);
    }

    @Override
    public boolean isEditable() {
        return this.delegate.isEditable();
    }

    @Override
    public void setFullSelection(boolean fullSelection) {
        this.delegate.setFullSelection(fullSelection);
    }

    /**
     * PagedTableView's resetLayout treats this array as a column order when it moves its
     * placeholders to the ends.
     */
    @Override
    public int[] getColumnWidths() {
        return this.delegate.getColumnWidths();
    }

    @Override
    public void setColumnWidths(int[] widths) {
        this.delegate.setColumnWidths(widths);
    }

    /**
     * PagedTableView calls this first and then corrects the resulting order.
     */
    @Override
    public void resetLayout() {
        this.delegate.resetLayout();
    }
}
