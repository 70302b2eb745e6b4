/*
 * Wraps an SWT table and a JFace ColumnTableViewer in a composite whose columns come from
 * ColumnDefinition objects. replaceItems is the main entry point. It stores the rows and rebuilds
 * every column through addColumn. It then pairs each ColumnHolder with its definition and pushes
 * the definition's properties onto the widget through selectItem, before restoring stored widths,
 * check marks and the sort column. Each holder keeps its creation position in columnItems and its
 * display position in its index field, which setColumnWidths and ColumnReorderListener keep in
 * step with the table's column order. Table events are forwarded to the registered
 * TableEventListener set, and widths or weights are read from a PropertyStore keyed by header
 * text.
 */
package app.utils.pagedtable;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

import app.utils.Platform;
import t3.utils.preferences.PropertyStore;
import app.utils.docsview.ColumnTableViewer;
import app.utils.docsview.DelegatingLabelProvider;
import app.utils.docsview.FocusCellStrategy;
import app.utils.docsview.StyledTextLabelProvider;
import t3.utils.docsview.tableview.DocsField;
import t3.utils.docsview.tableview.SortMode;
import app.utils.gui.EditorActivationSupport;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabMarker;
import t3.utils.widgets.WidgetFactory2;

/**
 * Таблица с настраиваемыми колонками.
 * <ul>
 *   <li>Сохранение ширины колонок</li>
 *   <li>Сортировка и перестановка колонок</li>
 *   <li>Отметки строк</li>
 *   <li>Множество стилей отображения</li>
 * </ul>
 */
public final class TableColumnViewer extends Composite implements ViewerHandle {
  /**
   * Lock passed to SwtUtils.runLocked around the viewer refresh in selectItem.
   */
  private final Object updateLock = new Object();
  private final boolean headerStyle;
  private final boolean legacyStyle;
  /**
   * Sort state is kept even when no column matches it, so replaceItems can reapply it to newly
   * built columns through addItem.
   */
  private SortMode sortDirection = SortMode.Natural;
  /**
   * True for instances made by createWeighted: columns get ColumnWeightData from a
   * TableColumnLayout instead of pixel widths, and the composite gets no grid layout.
   */
  private final boolean weightedLayout;
  private TableColumnLayout columnLayout;
  private boolean linesVisible;
  private boolean headerVisible;
  /**
   * Package-private; setComparator stores it and installs a ColumnComparator built on this viewer.
   */
  Comparator comparator;
  /**
   * Rows as last passed to replaceItems; null until then, which is the input initListeners sets at
   * construction.
   */
  private ImmutableList elements;
  private DragSourceSpec dragSupport;
  private ColumnDefinition sortColumn;
  private PropertyStore propertyStore;
  private CheckProvider checkStateProvider;
  /**
   * Maps each row element to its position in elements; an element listed twice keeps its last
   * position.
   */
  private final HashMap elementIndexes = new HashMap();
  /**
   * Set by setFullSelection and returned by isEditable.
   */
  private boolean ownerDraw;
  private boolean autoSizeColumns;
  private Listener stopDragListener;
  private final boolean movableColumns;
  private final boolean treeStyle;
  Table table;
  private ColumnTableViewer viewer;
  private FocusCellStrategy cellEditorSupport;
  Menu menu = null;
  /**
   * ColumnHolder entries in creation order, which matches the table's own column indexes; each
   * holder's index field holds its current display position.
   */
  final List columnItems = new ArrayList();
  /**
   * Identity maps, so two equal but distinct definitions or columns keep separate holders.
   */
  private final Map itemsByDefinition = new IdentityHashMap();
  private final Map itemsByColumn = new IdentityHashMap();
  /**
   * Several columns may share one name, hence a multimap; columns whose name is null are not
   * entered.
   */
  private final ListMultimap itemsByName = ArrayListMultimap.create();
  /**
   * A set, so a listener added twice is registered once; notification order is not defined.
   */
  final Set listeners = new HashSet();

  private TableColumnViewer(Composite parent, int flags, boolean headerStyle, boolean legacyStyle, boolean weightedLayout, boolean movableColumns, boolean treeStyle) {
    super(parent, flags);
    this.headerStyle = headerStyle;
    this.legacyStyle = legacyStyle;
    this.weightedLayout = weightedLayout;
    this.movableColumns = movableColumns;
    this.treeStyle = treeStyle;
    // отменяет начало перетаскивания
    this.stopDragListener = event -> event.doit = false;
    // Weighted instances get their TableColumnLayout only in replaceItems; the others use a
    // one-column grid with no spacing or margins.
    if (!weightedLayout) {
      this.setLayout(GridLayoutBuilder.builder().columns(1).equalWidth(false).spacing(0, 0).margins(0, 0).padding(0, 0, 0, 0).build());
    }

    // Runs last because it reads the style flags assigned above.
    this.createTable();
  }

  /**
   * Non-weighted variant: columns take pixel widths from their definitions.
   */
  public static TableColumnViewer create(Composite parent, int flags, boolean headerStyle, boolean legacyStyle, boolean movableColumns, boolean treeStyle) {
    return new TableColumnViewer(parent, flags, headerStyle, legacyStyle, false, movableColumns, treeStyle);
  }

  /**
   * Same as createWithFlag with legacyMode false, which ends in a weighted viewer without movable
   * columns.
   */
  public static TableColumnViewer createSimple(Composite parent, int flags, boolean treeMode) {
    return createWithFlag(parent, flags, treeMode, false);
  }

  public static TableColumnViewer createWithFlag(Composite parent, int flags, boolean treeMode, boolean legacyMode) {
    return createWeighted(parent, flags, treeMode, legacyMode, false);
  }

  /**
   * treeMode is passed as the header style and legacyMode as the legacy style; treeStyle is always
   * true and the layout is always weighted.
   */
  public static TableColumnViewer createWeighted(Composite parent, int flags, boolean treeMode, boolean legacyMode, boolean movableColumns) {
    return new TableColumnViewer(parent, flags, treeMode, legacyMode, true, movableColumns, true);
  }

  /**
   * Picks one of eight WidgetFactory2 presets from the tree, header and legacy flags.
   */
  private void createTable() {
    if (this.treeStyle) {
      if (this.headerStyle) {
        this.table = this.legacyStyle ? (Table) WidgetFactory2.TREE_HEADER_LEGACY.create(this) : (Table) WidgetFactory2.TREE_HEADER.create(this);
      } else {
        this.table = this.legacyStyle ? (Table) WidgetFactory2.TREE_LEGACY.create(this) : (Table) WidgetFactory2.TREE.create(this);
      }
    } else if (this.headerStyle) {
      this.table = this.legacyStyle ? (Table) WidgetFactory2.TABLE_HEADER_LEGACY.create(this) : (Table) WidgetFactory2.TABLE_HEADER.create(this);
    } else {
      this.table = this.legacyStyle ? (Table) WidgetFactory2.TABLE_LEGACY.create(this) : (Table) WidgetFactory2.TABLE.create(this);
    }

    // Only the grid layout needs layout data on the table.
    if (!this.weightedLayout) {
      this.table.setLayoutData(GridDataBuilder.builder().alignment(4, 4).grab(true, true).build());
    }

    if (Platform.isMac() || Platform.isLinux()) {
      // On macOS and Linux a drag gesture also moves keyboard focus to the table.
      this.table.addDragDetectListener((event) -> this.table.setFocus());
    }

    this.viewer = new ColumnTableViewer(this.table);
    this.table.addListener(40, new ItemEventHandler(this));
    this.cellEditorSupport = new FocusCellStrategy(this.viewer);
    // One focus cell manager drives both focus tracking through FocusCellStrategy and editor
    // activation below, so keyboard focus and editing follow the same cell.
    TableViewerFocusCellManager manager = new TableViewerFocusCellManager(this.viewer, this.cellEditorSupport);
    this.viewer.setFocusCellManager(manager);
    ColumnViewerToolTipSupport.enableFor(this.viewer);
    EditorActivationSupport activation = new EditorActivationSupport(this.viewer);
    TableViewerEditor.create(this.viewer, manager, activation, 40);
    this.viewer.setContentProvider(new RowsContentProvider(this));
    this.menu = new Menu(this.table);
    this.table.setMenu(this.menu);
    // initListeners uses the table, viewer and menu, so it runs after they exist.
    this.initListeners();
  }

  @Override
  public void setEnabled(boolean b) {
    this.table.setEnabled(b);
  }

  /**
   * Called once from the constructor, while sortColumn, elements, dragSupport and comparator still
   * hold their defaults and listeners is empty; the replay steps at the top therefore apply the
   * initial state: no sort column, hidden header and lines, null input.
   */
  private void initListeners() {
    this.addItem(this.sortColumn, this.sortDirection);
    this.setHeaderVisible(this.headerVisible);
    this.setLinesVisible(this.linesVisible);
    this.viewer.setInput(this.elements);
    if (this.dragSupport != null) {
      this.addDragSupport(this.dragSupport.operations, this.dragSupport.transfers, this.dragSupport.listener);
    }

    if (this.comparator != null) {
      this.setComparator(this.comparator);
    }

    this.listeners.forEach((Consumer<TableEventListener>) this::addHandler);
    this.menu.addMenuListener(new MenuCallbackAdapter(this));
    this.table.addFocusListener(new TableFocusForwarder(this));
    this.table.addMouseListener(new DoubleClickForwarder(this));
    this.table.addKeyListener(new KeyForwarder(this));
    // Every traverse event goes to each listener's keyPressed; onEnter is called in addition for
    // the two key codes tested below.
    this.table.addTraverseListener((event) -> {
      this.listeners.forEach((Consumer<TableEventListener>) listener -> listener.keyPressed(event));
      // стрелки влево и вправо
      if (event.keyCode == 16777219 || event.keyCode == 16777220) {
        this.listeners.forEach((Consumer<TableEventListener>) listener -> listener.onEnter());
      }

    });
    // When the detail is 32, the item is a TableItem and a checkStateProvider is set, the row's
    // data and its new checked state are handed to the provider.
    this.table.addListener(13, (event) -> {
      if (event.detail == 32 && event.item instanceof TableItem && this.checkStateProvider != null) {
        TableItem item = (TableItem)event.item;
        Object value = item.getData();
        this.checkStateProvider.setChecked(value, item.getChecked());
      }

    });
    this.table.addSelectionListener(new SelectionForwarder(this));
    this.table.addDisposeListener(new ViewerDisposeListener(this));
  }

  public TableViewer getViewer() {
    return this.viewer;
  }

  @Override
  public void setHeaderVisible(boolean visible) {
    this.headerVisible = visible;
    this.table.setHeaderVisible(this.headerVisible);
  }

  @Override
  public void setLinesVisible(boolean visible) {
    this.linesVisible = visible;
    this.table.setLinesVisible(this.linesVisible);
  }

  @Override
  public void addHandler(TableEventListener listener) {
    this.listeners.add(listener);
  }

  @Override
  public void removeHandler(TableEventListener listener) {
    this.listeners.remove(listener);
  }

  /**
   * Null is ignored while no comparator is set and rejected once one is; a non-null comparator
   * replaces the old one and installs a fresh ColumnComparator.
   */
  @Override
  public void setComparator(Comparator comparator) {
    if (comparator == null) {
      if (this.comparator != null) {
        throw new IllegalStateException("Once a comparator has been set, it cannot be removed.");
      }
    } else {
      this.comparator = comparator;
      this.viewer.setComparator(new ColumnComparator(this));
    }

  }

  /**
   * The spec is kept in dragSupport, which initListeners reapplies when it is set.
   */
  public void addDragSupport(int flags, Transfer[] types, DragSourceAdapter adapter) {
    this.dragSupport = new DragSourceSpec(flags, types, adapter);
    this.viewer.addDragSupport(this.dragSupport.operations, this.dragSupport.transfers, this.dragSupport.listener);
  }

  @Override
  public int getItemCount() {
    return this.table.getItemCount();
  }

  /**
   * Counts holders in columnItems, not the table's columns.
   */
  @Override
  public int getColumnCount() {
    return this.columnItems.size();
  }

  /**
   * Returns the definitions registered under that name in insertion order; an unknown name gives
   * an empty list.
   */
  @Override
  public Collection findItems(String viewId) {
    return (Collection)this.itemsByName.get(viewId).stream().map((i) -> ((ColumnHolder) i).item).collect(Collectors.toList());
  }

  /**
   * Pushes the definition's current properties onto its column; a definition without a holder is
   * ignored. It runs again whenever properties change, for example from applyTextTransform, so
   * each step replaces what an earlier call installed.
   */
  @Override
  public void selectItem(ColumnDefinition item) {
    ColumnHolder pair = (ColumnHolder)this.findItemByDefinition(item).orElse((Object)null);
    if (pair != null) {
      CellFormatter labelProvider = item.getFormatter();
      CellEditorFactory editingSupport = item.getEditorFactory();
      pair.column.setText(item.getText());
      // On Linux the column image is left unset.
      if (!Platform.isLinux()) {
        pair.column.setImage(item.getImage());
      }

      if (this.weightedLayout) {
        this.columnLayout.setColumnData(pair.column, new ColumnWeightData(item.getWeight()));
      } else {
        // The width is written only when it differs from the column's current width.
        int currentWidth = pair.column.getWidth();
        int newWidth = item.getWidth();
        if (currentWidth != newWidth) {
          pair.column.setWidth(newWidth);
        }
      }

      pair.column.setAlignment(item.getAlignment());
      // Styled formatters go through a styled delegate whose owner drawing is on only on Linux;
      // setFullSelection can change that later.
      if (labelProvider instanceof StyledTextProvider) {
        StyledTextProvider contentProvider = (StyledTextProvider)labelProvider;
        StyledTextLabelProvider styledLP = new StyledTextLabelProvider(contentProvider);
        DelegatingStyledCellLabelProvider delegate = new DelegatingStyledCellLabelProvider(styledLP);
        delegate.setOwnerDrawEnabled(Platform.isLinux());
        pair.labelProvider = delegate;
        pair.viewerColumn.setLabelProvider(delegate);
      } else {
        DelegatingLabelProvider delegate = new DelegatingLabelProvider(labelProvider);
        pair.labelProvider = delegate;
        pair.viewerColumn.setLabelProvider(delegate);
      }

      // Old listeners are removed first, so repeated calls leave one selection listener and one
      // resize listener per column.
      if (pair.selectionAdapter != null) {
        pair.column.removeSelectionListener(pair.selectionAdapter);
      }

      pair.column.addSelectionListener(pair.selectionAdapter = new ActivationSelectionAdapter(this, item));
      if (pair.controlAdapter != null) {
        pair.column.removeControlListener(pair.controlAdapter);
      }

      pair.column.addControlListener(pair.controlAdapter = new ColumnResizeListener(this, pair));
      ColumnEditingSupport support = new ColumnEditingSupport(this, this.viewer, editingSupport);
      pair.viewerColumn.setEditingSupport(support);
      // The refresh runs through SwtUtils.runLocked on updateLock and is skipped once the table is
      // disposed.
      SwtUtils.runLocked(this.updateLock, () -> {
        if (!this.table.isDisposed()) {
          this.viewer.refresh();
        }

      });
    }
  }

  @Override
  public Font getFont() {
    return this.table.getFont();
  }

  /**
   * Scrolls the table so the definition's column is visible; an unknown definition does nothing.
   */
  @Override
  public void removeItem(ColumnDefinition cd) {
    this.findItemByDefinition(cd).ifPresent((item) -> this.table.showColumn(((ColumnHolder) item).column));
  }

  /**
   * Whether each column is sized to its content whenever the items are replaced.
   */
  public void setAutoSizeColumns(boolean autoSizeColumns) {
    this.autoSizeColumns = autoSizeColumns;
  }

  @Override
  public void showSelection() {
    this.table.showSelection();
  }

  /**
   * Packs the column at creation index i to its content; an out-of-range index or a disposed table
   * is ignored.
   */
  @Override
  public void setTopIndex(int i) {
    if (!this.table.isDisposed() && i < this.table.getColumnCount()) {
      TableColumn column = this.table.getColumn(i);
      column.pack();
    }

  }

  /**
   * playerColumn is a display position that getColumnOrder maps to a creation index: with order
   * {2, 0, 1}, position 0 resizes column 2.
   */
  @Override
  public void setSelectionRange(int playerColumn, int newWidth) {
    if (!this.table.isDisposed() && playerColumn < this.table.getColumnCount()) {
      int index = this.table.getColumnOrder()[playerColumn];
      TableColumn column = this.table.getColumn(index);
      column.setWidth(newWidth);
    }

  }

  /**
   * Stores the sort state first; a definition without a column passes null to setSortColumn.
   */
  @Override
  public void addItem(ColumnDefinition sortColumn, SortMode sortDirection) {
    this.sortDirection = sortDirection;
    this.sortColumn = sortColumn;
    TableColumn column = (TableColumn)this.findItemByDefinition(sortColumn).map((item) -> ((ColumnHolder) item).column).orElse((Object)null);
    this.table.setSortColumn(column);
    int dir = sortDirection.getSwtSortDirectionCorrected();
    this.table.setSortDirection(dir);
  }

  private Optional findItemByColumn(TableColumn column) {
    Object item = this.itemsByColumn.getOrDefault(column, null);
    return Optional.ofNullable((ColumnHolder)item);
  }

  private Optional findItemByDefinition(ColumnDefinition definition) {
    Object context = this.itemsByDefinition.getOrDefault(definition, null);
    return Optional.ofNullable((ColumnHolder)context);
  }

  /**
   * Updates the labels of every row's data element without changing the input, then redraws.
   */
  @Override
  public void refreshAll() {
    TableItem[] items = this.table.getItems();
    if (items != null) {
      Object[] elements = Arrays.stream(items).map(Widget::getData).toArray((size) -> {
        return new Object[size];
      });
      this.viewer.update(elements, (String[])null);
    }

    this.table.redraw();
  }

  /**
   * Refreshes all rows with label updates, then redraws.
   */
  @Override
  public void clearSelection() {
    this.viewer.refresh(true);
    this.table.redraw();
  }

  @Override
  public void replaceItems(List items, List columns) {
    // Guava's ImmutableList.copyOf rejects null elements, so items may not contain null.
    this.elements = ImmutableList.copyOf(items);
    this.elementIndexes.clear();

    int i;
    for(i = 0; i < items.size(); ++i) {
      this.elementIndexes.put(items.get(i), i);
    }

    if (this.weightedLayout && this.columnLayout == null) {
      this.columnLayout = new TableColumnLayout();
    }

    // Redraw stays off while columns are rebuilt and is turned back on in finally even if a step
    // throws.
    this.table.setRedraw(false);

    try {
      // Always removes the first holder until none are left, since removeColumn shrinks
      // columnItems.
      while(!this.columnItems.isEmpty()) {
        this.removeColumn((ColumnHolder)this.columnItems.get(0));
      }

      columns.forEach((Consumer<ColumnDefinition>) this::addColumn);

      // New columns start with display position equal to creation index.
      for(i = 0; i < this.columnItems.size(); ++i) {
        ((ColumnHolder)this.columnItems.get(i)).index = i;
      }
    } finally {
      this.table.setRedraw(true);
    }

    // Rebuilds the definition lookup by pairing holders and definitions position by position; the
    // loop's update step calls selectItem for each holder after it is registered, so every column
    // gets its text, width, label provider and listeners.
    this.itemsByDefinition.clear();
    Iterator definitions = columns.iterator();

    ColumnHolder cs;
    for(Iterator holders = this.columnItems.iterator(); holders.hasNext(); this.selectItem(cs.item)) {
      cs = (ColumnHolder)holders.next();
      cs.item = (ColumnDefinition)definitions.next();
      this.itemsByDefinition.put(cs.item, cs);
    }

    this.viewer.setInput(items);
    // Stored widths are applied after the columns exist; packing, when enabled, then overrides
    // them.
    this.applyTextTransform();
    this.viewer.refresh();
    if (this.autoSizeColumns) {
      this.columnItems.forEach(holder -> ((ColumnHolder) holder).column.pack());
    }
    this.refreshCheckStates();
    // Weighted instances switch the composite to the column layout only now, after every column
    // has weight data.
    if (this.weightedLayout) {
      this.setLayout(this.columnLayout);
    }

    this.layout(true, true);
    // Reapplies the stored sort to the new column objects; listeners then get
    // onStateChanged(true), unlike the false ColumnReorderListener sends after a move.
    this.addItem(this.sortColumn, this.sortDirection);
    this.listeners.forEach((Consumer<TableEventListener>) listener -> listener.onStateChanged(true));
    if (this.movableColumns) {
      // Move flags and reorder listeners are set on every rebuild, since the earlier columns were
      // disposed.
      this.setupMovableColumns();
    }

  }

  /**
   * Weighted instances create the TableColumn themselves and wrap it; the others let
   * TableViewerColumn create it. The holder receives the current holder count as its position, so
   * the first column gets 0.
   */
  private void addColumn(ColumnDefinition def) {
    TableViewerColumn viewerColumn;
    if (this.weightedLayout) {
      TableColumn column = new TableColumn(this.table, SWT.NONE);
      viewerColumn = new TableViewerColumn(this.viewer, column);
    } else {
      viewerColumn = new TableViewerColumn(this.viewer, SWT.NONE);
    }

    ColumnHolder item = new ColumnHolder(this, def, viewerColumn, this.columnItems.size());
    this.itemsByDefinition.put(item.item, item);
    this.itemsByColumn.put(item.column, item);
    this.columnItems.add(item);
    if (def.getName() != null) {
      this.itemsByName.put(def.getName(), item);
    }

    // attachTo runs last, once the definition can be found through itemsByDefinition.
    def.attachTo(this);
  }

  /**
   * Matching name entries are collected first and removed afterwards, since removing while
   * iterating the multimap's entries view would throw ConcurrentModificationException.
   */
  private void removeColumn(ColumnHolder item) {
    item.column.dispose();
    this.viewer.remove(item.viewerColumn);
    this.itemsByDefinition.remove(item.item);
    this.itemsByColumn.remove(item.column);
    this.columnItems.remove(item);
    List itemsByName = new ArrayList();
    Iterator iterator = this.itemsByName.entries().iterator();

    while(iterator.hasNext()) {
      Map.Entry nameEntry = (Map.Entry)iterator.next();
      if (nameEntry.getValue() == item) {
        itemsByName.add(nameEntry);
      }
    }

    iterator = itemsByName.iterator();

    while(iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      this.itemsByName.remove(entry.getKey(), entry.getValue());
    }

  }

  /**
   * Null is ignored; otherwise the element's check mark and row labels are updated.
   */
  @Override
  public void addValue(Object value) {
    if (value != null) {
      this.updateCheckState(value);
      this.viewer.update(value, (String[])null);
    }
  }

  @Override
  public void removeValue(Object value) {
    this.updateCheckState(value);
    this.viewer.refresh(value, true, true);
  }

  @Override
  public boolean setFocus() {
    if (this.table.isDisposed()) {
      return false;
    } else {
      return this.table.setFocus();
    }
  }

  /**
   * Turns drag detection on or off; on Windows the table's DragSource also gets stopDragListener
   * when sortable is false.
   */
  @Override
  public void setSortable(boolean sortable) {
    this.table.setDragDetect(sortable);
    if (Platform.isWindows()) {
      this.setWindowsDragSource(!sortable);
    }

  }

  /**
   * The listener is removed first, so it is registered at most once; nothing happens when the
   * table has no DragSource under that data key.
   */
  private void setWindowsDragSource(boolean set) {
    Object object = this.table.getData("DragSource");
    if (object instanceof DragSource) {
      DragSource dragSource = (DragSource)object;
      dragSource.removeListener(2008, this.stopDragListener);
      if (set) {
        dragSource.addListener(2008, this.stopDragListener);
      }
    }

  }

  /**
   * Returns the current display position, while getColumnPosition returns the holder's
   * initialIndex; both give -1 for an unknown definition.
   */
  @Override
  public int indexOfItem(ColumnDefinition item) {
    return (Integer)this.findItemByDefinition(item).map((cs) -> ((ColumnHolder) cs).index).orElse(-1);
  }

  public int getColumnPosition(ColumnDefinition item) {
    return (Integer)this.findItemByDefinition(item).map((cs) -> ((ColumnHolder) cs).initialIndex).orElse(-1);
  }

  /**
   * A new store at once reapplies its widths or weights to the current columns.
   */
  @Override
  public void setContentProvider(PropertyStore store) {
    this.propertyStore = store;
    this.applyTextTransform();
  }

  /**
   * With an owner, first reveals the cell whose row is the first copyColumns element's indexOf and
   * whose column is getColumnPosition(owner), each -1 when missing; then selects every copyColumns
   * element and reveals the selection.
   */
  @Override
  public void setModel(ColumnSpec model) {
    if (model.getOptionalOwner().isPresent()) {
      this.viewer.revealCell((Integer)model.copyColumns().stream().map(this::indexOf).findFirst().orElse(-1), (Integer)model.getOptionalOwner().map(this::getColumnPosition).orElse(-1));
    }

    this.viewer.setSelection(new StructuredSelection(model.copyColumns()), true);
  }

  @Override
  public void refresh() {
    this.viewer.setSelection(StructuredSelection.EMPTY);
  }

  /**
   * The owner is the definition of the focus cell's column, or null without a focus cell; a
   * disposed table gives an empty selection.
   */
  @Override
  public ColumnSpec getModel() {
    ViewerCell current = this.viewer.getColumnViewerEditor().getFocusCell();
    ColumnDefinition owner = null;
    if (current != null) {
      owner = (ColumnDefinition)this.getItemAt(current.getColumnIndex()).orElse((Object)null);
    }

    Object selection = new ArrayList();
    if (!this.table.isDisposed()) {
      selection = Arrays.stream(this.table.getSelection()).map(TableItem::getData).collect(Collectors.toList());
    }

    return ColumnSpec.fromCollection((Collection)selection).withOwner(owner);
  }

  /**
   * Position from the last replaceItems call, or -1 for an element not among the rows.
   */
  @Override
  public int indexOf(Object item) {
    return (Integer)this.elementIndexes.getOrDefault(item, -1);
  }

  /**
   * An out-of-range row and a null element both give an empty Optional.
   */
  @Override
  public Optional getItemByRow(int u) {
    return u >= 0 && u < this.elements.size() ? Optional.ofNullable(this.elements.get(u)) : Optional.empty();
  }

  /**
   * Definitions in creation order, not display order.
   */
  @Override
  public ImmutableList getSelection() {
    return ImmutableList.copyOf((Collection)this.columnItems.stream().map((io) -> ((ColumnHolder) io).item).collect(Collectors.toList()));
  }

  @Override
  public void setFilter(CheckProvider checkProvider) {
    this.checkStateProvider = checkProvider;
    this.refreshCheckStates();
  }

  @Override
  public TabMarker getCellEditor() {
    return SwtUtils.getMarker(this.table);
  }

  @Override
  public void setCellEditor(TabMarker tabMarker) {
    SwtUtils.setMarker(this.table, tabMarker);
  }

  /**
   * width is a creation index; the table column is mapped to its definition through itemsByColumn,
   * and an out-of-range value gives an empty Optional.
   */
  @Override
  public Optional getItemAt(int width) {
    if (width >= 0 && width < this.table.getColumnCount()) {
      TableColumn column = this.table.getColumn(width);
      return this.findItemByColumn(column).map((cs) -> ((ColumnHolder) cs).item);
    } else {
      return Optional.empty();
    }
  }

  /**
   * Each column's stored value is looked up by header text, null text counting as "", with the
   * current width or weight as fallback; it is written into the definition and reapplied through
   * selectItem. Columns sharing a header share one stored value.
   */
  private void applyTextTransform() {
    if (this.propertyStore != null) {
      this.columnItems.forEach((Consumer<ColumnHolder>) (pair) -> {
        ColumnDefinition cd = pair.item;
        if (this.weightedLayout) {
          cd.setWeight(this.propertyStore.resolveWidth(Strings.nullToEmpty(cd.getText()), cd.getWeight()));
        } else {
          cd.setWidth(this.propertyStore.resolveWidth(Strings.nullToEmpty(cd.getText()), cd.getWidth()));
        }

        this.selectItem(cd);
      });
    }
  }

  /**
   * Stores the width or weight under the same header-text key that applyTextTransform reads, then
   * saves the store.
   */
  private void updateTextFilter(ColumnDefinition item) {
    if (this.propertyStore != null) {
      if (this.weightedLayout) {
        this.propertyStore.saveWidth(Strings.nullToEmpty(item.getText()), item.getWeight());
      } else {
        this.propertyStore.saveWidth(Strings.nullToEmpty(item.getText()), item.getWidth());
      }

      this.propertyStore.save();
    }
  }

  /**
   * Acts only when the table style has the flag tested here. Rows are matched by their data, so a
   * value not shown in the table updates no row.
   */
  private void updateCheckState(Object value) {
    if ((this.table.getStyle() & 32) != 0) {
      for (TableItem item : this.table.getItems()) {
        if (Objects.equals(value, item.getData())) {
          item.setChecked(this.checkStateProvider != null && this.checkStateProvider.isChecked(value));
        }
      }
    }

  }

  /**
   * Each element in the list is matched to its table row by the row's data.
   */
  private void refreshCheckStates() {
    if ((this.table.getStyle() & 32) != 0) {
      int itemCount = this.getItemCount();

      for(int i = 0; i < itemCount; ++i) {
        this.getItemByRow(i).ifPresent((item) -> this.updateCheckState(item));
      }
    }

  }

  /**
   * Finds the row under the pointer, then the first column whose cell bounds contain the point;
   * returns the row data with that column's definition, or null when no row is hit or no cell
   * contains the point.
   */
  public ItemPair hitTest(MouseEvent e) {
    Point point = new Point(e.x, e.y);
    TableItem item = this.getViewer().getTable().getItem(point);
    if (item != null) {
      Object userData = item.getData();

      for(int i = 0; i < this.getColumnCount(); ++i) {
        if (item == null || item.getBounds(i).contains(point)) {
          return new ItemPair(userData, (ColumnDefinition)this.getItemAt(i).get());
        }
      }
    }

    return null;
  }

  @Override
  public boolean isEditable() {
    return this.ownerDraw;
  }

  /**
   * The flag is kept for isEditable; owner drawing changes only on columns whose label provider is
   * a StyledCellLabelProvider.
   */
  @Override
  public void setFullSelection(boolean ownerDraw) {
    this.ownerDraw = ownerDraw;
    TableColumn[] columns = this.table.getColumns();

    for (TableColumn column : columns) {
      ColumnHolder pair = (ColumnHolder)this.findItemByColumn(column).orElse((Object)null);
      if (pair != null && pair.labelProvider instanceof StyledCellLabelProvider) {
        StyledCellLabelProvider styledCellLabelProvider = (StyledCellLabelProvider)pair.labelProvider;
        styledCellLabelProvider.setOwnerDrawEnabled(ownerDraw);
      }
    }

  }

  @Override
  public void setMultiSelect(boolean flag) {
    this.cellEditorSupport.setMultiSelect(flag);
  }

  /**
   * Returns the table's column order: entry i is the creation index of the column shown at
   * position i.
   */
  @Override
  public int[] getColumnWidths() {
    return this.table.getColumnOrder();
  }

  /**
   * columnOrder[i] is the creation index shown at position i, so {0, 2, 1} gives holder 2 index 1
   * and holder 1 index 2. Every entry must be a valid index into columnItems; holders are updated
   * before the table is reordered.
   */
  @Override
  public void setColumnWidths(int[] columnOrder) {
    for(int i = 0; i < columnOrder.length; ++i) {
      ((ColumnHolder)this.columnItems.get(columnOrder[i])).index = i;
    }

    this.table.setColumnOrder(columnOrder);
  }

  @Override
  public void resetLayout() {
  }

  /**
   * Only columns with a DocsField adapter are handled; they are movable unless they are array
   * value, array index or id columns, and each gets its own ColumnReorderListener.
   */
  private void setupMovableColumns() {
    if (this.movableColumns) {
      this.columnItems.forEach((Consumer<ColumnHolder>) (item) -> {
        DocsField docsField = (DocsField)item.item.getAdapter(DocsField.class);
        if (docsField != null) {
          item.column.setMoveable(!docsField.getField().isArrayValueColumn() && !docsField.getField().isArrayIndex() && !docsField.getField().isIdColumn());
          item.column.addControlListener(new ColumnReorderListener(this));
        }

      });
    }
  }
}
