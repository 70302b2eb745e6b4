/*
 * Shows a long list of column definitions one page at a time through a wrapped view. It keeps the
 * full list and a PageState window, and layoutPage pushes only that window to the delegate, with a
 * "(N more...)" placeholder column at each end that has items beyond it. Each placeholder's editor
 * factory and activation listener call pageLeft or pageRight, which move the window, lay the page
 * out again and notify every Updater.
 */
package app.utils.pagedtable;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.OptionalUtils;
import t3.utils.preferences.PropertyStore;
import t3.utils.docsview.tableview.DocsTableView;
import t3.utils.docsview.tableview.SortMode;

public final class PagedTableView extends ForwardingTableView {
    private final int pageSize;

    private List items = new ArrayList<>();

    private final ListMultimap itemsByName = ArrayListMultimap.create();

    private final List updaters = new ArrayList<>();

    /**
     * Sent back to the delegate together with sortMode after each layout; replaceItems sets it to
     * null.
     */
    private ColumnDefinition activeItem;
    private PageState pageState = new PageState();
    private List headers = Lists.newArrayList();
    private SortMode sortMode = SortMode.Natural;

    /**
     * Display positions of the left and right placeholders in the last laid-out page, or -1 when
     * that side has none.
     */
    private int leftIndex = -1;
    private int rightIndex = -1;

    /**
     * Array last read through getColumnWidths; resetLayout compares against it to find which
     * columns moved.
     */
    private int[] lastOrder = new int[0];


    private PagedTableView(ViewerHandle handle, int pageSize) {
        super(handle);

        this.pageSize = Math.max(1, pageSize);
    }

    public static PagedTableView create(ViewerHandle handle, int pageSize) {
        return new PagedTableView(handle, pageSize);
    }

    public boolean hasMoreItems() {
        return this.pageState.hasLeftOverflow() || this.pageState.hasRightOverflow();
    }

    private void layoutPage(PageDirection direction) {
        // The real items of the window; for firstIndex 5 and a count of 10, these are items 5
        // through 14.
        List list = (List) this.items.stream()
                .skip(this.pageState.getFirstIndex())
                .limit(this.pageState.getCount())
                .collect(Collectors.toList());

        if (this.pageState.hasLeftOverflow()) {
            list.add(0, this.createLeftMoreItem(this.pageState.getLeftOverflowCount()));
            this.leftIndex = 0;
        } else {
            this.leftIndex = -1;
        }

        int boundaryIndex;
        if (this.pageState.hasRightOverflow()) {
            list.add(this.createRightMoreItem(this.pageState.getRightOverflowCount()));
            this.rightIndex = list.size() - 1;
        } else {
            this.rightIndex = -1;
        }

        int adjacentIndex = -1;
        boundaryIndex = -1;
        int focusIndex = -1;
        // For LEFT, a copy of the state paged back to the right finds where the previous page
        // began; moving from [15, 25) to [10, 20) gives boundary 15, adjacent 14 and focus 19, the
        // new page's last item.
        if (direction == PageDirection.LEFT) {
            PageState state = new PageState(this.pageState);
            state.pageRight();
            boundaryIndex = state.getFirstIndex();
            adjacentIndex = boundaryIndex - 1;
            focusIndex = this.pageState.getEndIndex() - 1;
        } else if (direction == PageDirection.RIGHT) {
            PageState state = new PageState(this.pageState);
            state.pageLeft();
            boundaryIndex = state.getEndIndex() - 1;
            adjacentIndex = boundaryIndex + 1;
            focusIndex = this.pageState.getFirstIndex();
        }

        // The delegate receives only the page and the placeholders; calling it directly skips this
        // class's own replaceItems override.
        this.delegate.replaceItems(this.headers, list);
        if (this.delegate.getParent() instanceof DocsTableView) {
            ((DocsTableView) this.delegate.getParent()).updateColumnWidths();
        }

        // Sends the remembered active item and sort mode back to the delegate after its contents
        // were replaced.
        this.addItem(this.activeItem, this.sortMode);
        // These indices point into the full list, and under NONE they are all -1, so getItemAt
        // yields nothing. Each setModel runs activateItem, which lays the page out again only if
        // the owner falls outside the window.
        this.getItemAt(focusIndex).ifPresent(column -> {
            this.setModel(this.getModel().withOwner(column));
        });
        OptionalUtils.firstPresent(this.getItemAt(adjacentIndex), this.getItemAt(boundaryIndex)).ifPresent(column -> {
            this.setModel(this.getModel().withOwner(column));
        });
        this.lastOrder = this.getColumnWidths();
    }

    /**
     * Placeholder for the items after the window; for 25 items showing [5, 15), it reads "(10
     * more...)".
     */
    private ColumnDefinition createRightMoreItem(int count) {
        ColumnDefinition column = new ItemImpl();
        column.setText("(" + count + " more...)");
        column.setEditorFactory(new RightPageEditorFactory(this));
        column.addDecorator(new RightPageCallback(this));
        column.setWidth(100);
        column.setAlignment(SWT.CENTER);
        column.setFormatter(new MoreItemLabelProvider(this));
        return column;
    }

    final void pageRight() {
        this.pageState.pageRight();
        this.layoutPage(PageDirection.RIGHT);
        this.notifyUpdaters();
    }

    /**
     * Built like the right placeholder but with left-paging handlers; for [5, 15) it reads "(5
     * more...)".
     */
    private ColumnDefinition createLeftMoreItem(int count) {
        ColumnDefinition column = new ItemImpl();
        column.setText("(" + count + " more...)");
        column.setEditorFactory(new LeftPageEditorFactory(this));
        column.addDecorator(new LeftPageActivationListener(this));
        column.setWidth(100);
        column.setAlignment(SWT.CENTER);
        column.setFormatter(new LeftMoreLabelProvider(this));
        return column;
    }

    final void pageLeft() {
        this.pageState.pageLeft();
        this.layoutPage(PageDirection.LEFT);
        this.notifyUpdaters();
    }

    /**
     * Stores the full list and rebuilds the name index, then makes a PageState sized to the new
     * list that copies the old window's position, so reloading the list keeps roughly the same
     * page.
     */
    @Override
    public void replaceItems(List headers, List newItems) {
        this.headers = headers;
        this.activeItem = null;
        this.itemsByName.clear();
        this.items.clear();
        int index = 0;

        for (Iterator iterator = newItems.iterator(); iterator.hasNext(); ++index) {
            ColumnDefinition column = (ColumnDefinition) iterator.next();
            this.items.add(column);
            this.itemsByName.put(column.getName(), column);
        }

        PageState oldState = this.pageState;
        this.pageState = new PageState(this.pageSize, this.items.size());
        this.pageState.copyFrom(oldState);
        this.layoutPage(PageDirection.NONE);
    }

    /**
     * Moves the page to the model's owner column if that column is outside the window, and only
     * then hands the model to the delegate.
     */
    @Override
    public void setModel(ColumnSpec model) {
        model.getOptionalOwner().ifPresent(this::activateItem);
        this.delegate.setModel(model);
    }

    @Override
    public void refresh() {
        this.delegate.refresh();
    }

    /**
     * Recentres only when the column is held but not visible; an unknown column, with index -1, is
     * ignored.
     */
    private void activateItem(ColumnDefinition column) {
        int index = this.indexOfItem(column);
        if (index >= 0 && !this.pageState.containsIndex(index)) {
            this.pageState.centerOn(index);
            this.layoutPage(PageDirection.NONE);
        }

    }

    @Override
    public ColumnSpec getModel() {
        return this.delegate.getModel();
    }

    /**
     * Returns every held item as an immutable copy, not just the visible page.
     */
    @Override
    public ImmutableList getSelection() {
        return ImmutableList.copyOf(this.items);
    }

    @Override
    public int getColumnCount() {
        return this.items.size();
    }

    @Override
    public Collection findItems(String name) {
        return this.itemsByName.get(name);
    }

    /**
     * Indexes the full list; out-of-range indices, -1 included, give an empty Optional.
     */
    @Override
    public Optional<ColumnDefinition> getItemAt(int index) {
        return index >= 0 && index < this.items.size() ? Optional.ofNullable((ColumnDefinition) this.items.get(index)) : Optional.empty();
    }

    @Override
    public void addItem(ColumnDefinition activeItem, SortMode sortMode) {
        this.activeItem = activeItem;
        this.sortMode = sortMode;
        this.delegate.addItem(activeItem, sortMode);
    }

    private void notifyUpdaters() {
        this.updaters.forEach((Consumer<Updater>) Updater::update);
    }

    private List filterContained(Collection collection) {
        return (List) collection.parallelStream().filter(this.items::contains).collect(Collectors.toList());
    }

    @Override
    public int indexOfItem(ColumnDefinition column) {
        return this.items.indexOf(column);
    }

    @Override
    public void setContentProvider(PropertyStore provider) {
        this.delegate.setContentProvider(provider);
    }

    @Override
    public void setFilter(CheckProvider filter) {
        this.delegate.setFilter(filter);
    }

    @Override
    public void setMultiSelect(boolean multi) {
        this.delegate.setMultiSelect(multi);
    }


    @Override
    public Composite getParent() {
        return null;
    }

    /**
     * Moves the placeholders back to the outer ends after the user reorders columns, then maps the
     * moved display positions onto the full item list.
     */
    @Override
    public void resetLayout() {
        super.resetLayout();
        int[] order = this.getColumnWidths();
        int leftPos = 0;
        int rightPos = order.length - 1;

        int pos;
        int item;
        // Finds where the two placeholder indices now sit; a side with no placeholder keeps its
        // end position and so is not moved.
        for (pos = 0; pos < order.length; ++pos) {
            item = order[pos];
            if (item == this.leftIndex) {
                leftPos = pos;
            } else if (item == this.rightIndex) {
                rightPos = pos;
            }
        }

        // keep the "more" placeholders at the outer ends
        for (pos = leftPos; pos > 0; order[pos] = item) {
            // Each pass swaps the entry one step to the left; order [2, 0, 1] with leftIndex 0
            // becomes [0, 2, 1].
            item = order[pos];
            order[pos] = order[pos - 1];
            --pos;
        }

        for (pos = rightPos; pos < order.length - 1; order[pos] = item) {
            item = order[pos];
            order[pos] = order[pos + 1];
            ++pos;
        }

        List reordered = new ArrayList(this.items);
        // Display position p maps to item offset + p; with firstIndex 5, the left placeholder
        // takes position 0, offset is 4 and position 1 is item 5.
        int offset = Math.max(0, this.pageState.getFirstIndex() - 1);

        for (pos = 0; pos < Math.min(this.lastOrder.length, order.length); ++pos) {
            if (this.lastOrder[pos] != order[pos]) {
                int src = offset + ArrayUtils.indexOf(this.lastOrder, order[pos]);
                reordered.set(offset + pos, (ColumnDefinition) this.items.get(src));
            }
        }

        this.items = reordered;
        this.lastOrder = order;
        this.setColumnWidths(this.lastOrder);
    }
}
