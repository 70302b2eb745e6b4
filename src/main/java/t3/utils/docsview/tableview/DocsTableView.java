/*
 * Shows a CellValue's rows and fields as a paged SWT table with a breadcrumb bar above it, and
 * sends keyboard shortcuts, selection changes and column changes back to the host. The constructor
 * and updateValue both call rebuild. The first call creates the breadcrumb, table, listeners and
 * fonts, and every call rebuilds the columns and rows from the current cellValue. Column
 * visibility, widths, order and sort marks live in the host's DocsTableViewState. Methods that
 * change them write that state, then call host.persist and host.render, so a new value is rendered
 * instead of the table being patched in place. Selection is held both in the table model and in
 * the cellValue, so the methods that change selection update both. The copy methods turn the
 * selected rows' visible fields into CSV, or into RTF, HTML and tab-separated text together, and
 * put the result on the clipboard.
 */
package t3.utils.docsview.tableview;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.hosts.embedded.EmbeddedHost;
import t3.core.history.HistoryOptions;
import app.utils.AppInfo;
import app.utils.ClipboardUtil;
import app.utils.DocumentContext;
import app.utils.Feature;
import app.utils.Platform;
import app.utils.docsview.CopyTarget;
import app.utils.docsview.DocsActions;
import app.utils.docsview.DocsTableHost;
import app.utils.docsview.DocsTableViewListener;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.FieldContext;
import app.utils.docsview.ColumnExpansion;
import app.utils.docsview.ResultScope;
import app.utils.docsview.SizeLimitMode;
import app.utils.docsview.TableSortMode;
import t3.utils.docsview.editors.FieldCellEditingSupport;
import app.utils.document.ArrayField;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RichDocument;
import app.utils.document.RootNode;
import t3.utils.format.DocumentFormatter;
import app.utils.gui.BreadcrumbBar;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.pagedtable.ColumnDefinition;
import app.utils.pagedtable.ColumnSpec;
import app.utils.pagedtable.ItemImpl;
import app.utils.pagedtable.PagedTableView;
import app.utils.pagedtable.TableColumnViewer;
import app.utils.pagedtable.TableEventListener;
import t3.utils.preferences.AppPreferences;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutTable;
import t3.utils.text.StringEscapers;
import t3.utils.widgets.TabMarker;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Acts as its own DocsTableViewListener and ValueNode, so cell editors and listeners built in
 * buildColumns and rebuild get this view and call back into its selection and value methods.
 */
public final class DocsTableView
    extends Composite
    implements DocsTableViewListener, ValueNode
{
    private static final int MAX_LENGTH = 256;
    /**
     * Unscaled width that toggleColumn gives a column when it hides it; SwtUtils.scale adjusts it
     * for the display before it is applied.
     */
    private static final int DEFAULT_COLUMN_WIDTH = 10;
    /**
     * Prefix placed before the escaped header text of a column whose field the table state marks
     * as sorted for the current cellValue.
     */
    public static final String BULLET = "\u2022 ";

    /**
     * The header and tree flags are passed once to TableColumnViewer.create; sizeLimitEnabled
     * decides whether updateColumnWidths asks the host for a size limit or uses SizeLimitMode.OFF.
     */
    private final boolean headerStyle;
    private final boolean sizeLimitEnabled;
    private final boolean treeStyle;

    /**
     * The same object as the parent composite; it owns the table state and is the target of every
     * render and persist call made here.
     */
    final DocsTableHost host;

    /**
     * When false, rebuild(true) leaves keyboard focus where it is instead of moving it to the
     * table.
     */
    private boolean focusEnabled = true;

    /**
     * Every listener added through addTableListener, kept here as well as being registered on the
     * table.
     */
    final List<TableEventListener> tableListeners =
        new ArrayList<>();

    /**
     * Null until the first rebuild creates it; later rebuilds reuse the same table and only
     * replace its columns and rows.
     */
    PagedTableView table;

    /**
     * The value currently shown; it also carries the saved selection that rebuild restores and
     * onSelectionChanged writes back.
     */
    CellValue cellValue;

    final DocsActions actions;

    final DocumentContext docContext;

    private final boolean editable;
    private final boolean breadcrumbVisible;
    /**
     * Read on every buildColumns call, so a changed answer takes effect at the next rebuild
     * without recreating the view.
     */
    private final Supplier<Boolean> hideIdColumn;

    boolean refreshable;

    /**
     * Insertion-ordered, so keys seeded from the spec keep their order and addColumn appends new
     * keys after them.
     */
    private final Set<ColumnKey> columnKeys = new LinkedHashSet<>();

    final ShortcutTable shortcutTable;

    /**
     * Rebuilt by buildColumns on each rebuild; updateColumnWidths, toggleSelectedColumn and
     * findColumnFor search it, and it is null before the first build.
     */
    private List<ColumnDefinition> columns;

    /**
     * Sort mode given at construction; buildColumns passes it to ColumnComparators.custom only
     * when the host's own mode is Custom.
     */
    private TableSortMode sortMode;

    /**
     * Created on the first rebuild only; later rebuilds reuse it and its GridData.
     */
    private BreadcrumbBar breadcrumb = null;

    /**
     * Derived from the table font in rebuild; disposeFonts releases them, both before they are
     * recreated and from the dispose listener.
     */
    private Font boldFont = null;
    private Font italicFont = null;
    private Font fontCopy = null;

    /**
     * Kept so that a listener set before the table exists is attached when rebuild creates the
     * table.
     */
    protected FocusListener focusListener = null;

    public DocsTableView(DocsTableHost parent,
            CellValue cellValue,
            TableSortMode sortMode,
            DocsActions actions, DocumentContext docContext,
            boolean editable,
            boolean headerStyle,
            boolean sizeLimitEnabled,
            boolean refreshable,
            boolean breadcrumbVisible,
            boolean treeStyle,
            Supplier<Boolean> hideIdColumn)
    {
        super(parent, SWT.NONE);

        this.host = parent;
        this.cellValue = cellValue;
        this.sortMode = sortMode;

        this.actions = actions;
        this.docContext = docContext;
        this.editable = editable;
        this.headerStyle = headerStyle;
        this.sizeLimitEnabled = sizeLimitEnabled;
        this.treeStyle = treeStyle;
        this.breadcrumbVisible = breadcrumbVisible;
        this.refreshable = refreshable;
        this.hideIdColumn = hideIdColumn;

        // The column keys are seeded before rebuild so the set matches the spec the first build
        // uses.
        this.columnKeys.addAll(cellValue.getSpec().getColumnKeys());
        // Shortcuts are built before rebuild. Their enabledWhen lambdas only call
        // getCurrentContext when they are evaluated, and not while being bound, so binding them
        // without a table is allowed here.
        this.shortcutTable = createShortcuts();

        setLayout(GridLayoutBuilder.create()
                .build());

        // The first build passes false, so constructing the view never takes focus.
        rebuild(false);
    }

    /**
     * Needs the table, which the constructor's rebuild always creates.
     */
    public void setSortable(boolean sortable) {
        this.table.setSortable(sortable);
    }

    @Override
    public boolean isReadOnly() {
        return this.actions.isReadOnly();
    }

    public void setFocusEnabled(boolean focusEnabled) {
        this.focusEnabled = focusEnabled;
    }

    /**
     * Always reports true; the rebuild that follows takes focus only if focusEnabled is set.
     */
    public boolean updateValue(CellValue newValue) {
        this.cellValue = newValue;
        rebuild(true);
        return true;
    }

    /**
     * Two-phase rebuild: widgets, listeners and fonts are created only while table is null, and
     * everything after that block (columns, rows, selection, widths) runs on every call.
     */
    private void rebuild(boolean setFocusOnNew) {
        setLayout(GridLayoutBuilder.fillDefaults()
                .numColumns(1)
                .equalWidth(false)
                .margins(0, 0)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .build());

        // Add a breadcrumb
        GridData breadcrumbData;
        // On later calls the existing layout data is fetched so the exclude flag below can still
        // be changed.
        if (breadcrumb == null) {
            breadcrumb = new BreadcrumbBar(this, SWT.NONE);
            breadcrumbData = GridDataBuilder.create()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .build();
            breadcrumb.setLayoutData(breadcrumbData);
        } else {
            breadcrumbData = (GridData) breadcrumb.getLayoutData();
        }
        // Clicking a breadcrumb item renders the value it carries through the host.
        breadcrumb.setItems(
                cellValue.getBreadcrumbItems(),
                value -> host.render(value));
        // exclude takes the hidden bar out of the grid layout so it leaves no empty row;
        // setVisible alone would still reserve its space.
        breadcrumbData.exclude = !breadcrumbVisible;
        breadcrumb.setVisible(breadcrumbVisible);

        if (table == null) {
            TableColumnViewer parentTable = TableColumnViewer
                    .create(this,
                            SWT.NONE,
                            headerStyle,
                            false,
                            true,
                            treeStyle);
            GridDataBuilder gridDataBuilder = GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL);
            // For embedded hosts a width hint of 0 keeps the table's preferred width from widening
            // the host; grab(true, true) still lets it fill the space it is given.
            if (host.getHostObject() instanceof EmbeddedHost) {
                gridDataBuilder = gridDataBuilder.hint(0, SWT.DEFAULT);
            }
            parentTable.setLayoutData(gridDataBuilder
                    .grab(true, true)
                    .build());
            // The paged table is limited to the maximum column count set in the application
            // preferences.
            table = PagedTableView.create(
                    parentTable,
                    AppPreferences.getInstance().getMaxColumns());

            // Install the focus listener on the table, if one was set.
            if (focusListener != null) {
                table.addFocusListener(focusListener);
            }

            table.setLinesVisible(true);

            // Headers are made visible unless this runs on Windows with the theme set to native
            // headers; in that case the header visibility is left as created.
            if (!Platform.isWindows()
                    || !ThemeSettings.INSTANCE.useNativeHeader())
            {
                table.setHeaderVisible(true);
            }

            // Column move and resize handlers get this view so they can write the new order or
            // width back through the host's table state.
            table.addHandler(new ColumnMoveListener(this));
            table.addHandler(new ColumnResizeListener(this));

            table.addHandler(new ItemActivateListener(this));

            // Root documents are dragged as their keyed child
            parentTable.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE,
                    new Transfer[] { TextTransfer.getInstance() },
                    new TableDragSource(this, () -> (List) getDragItems().stream()
                            .map(node -> node instanceof RootNode
                                    ? ((RootNode) node).getKeyedChild()
                                    : node)
                            .collect(Collectors.toList())));

            // Each font is null-checked, so this does nothing on the first build, when no fonts
            // exist yet.
            disposeFonts();

            // The style is changed on the FontData that describes the table font, and a new Font
            // is made from it; the table's own font is not restyled.
            FontData[] boldFontData = this.table.getFont().getFontData();
            for (FontData boldFontDatum : boldFontData)
                boldFontDatum.setStyle(SWT.BOLD);
            this.boldFont = new Font(getDisplay(),
                    boldFontData);

            FontData[] italicFontData = this.table.getFont().getFontData();
            for (FontData italicFontDatum : italicFontData)
                italicFontDatum.setStyle(SWT.ITALIC);
            this.italicFont = new Font(getDisplay(),
                    italicFontData);

            // A second italic font built from the same data; it is a separate resource, so it is
            // disposed separately.
            this.fontCopy = new Font(getDisplay(),
                    italicFontData);

            // Releases the fonts when this composite is disposed.
            addDisposeListener(new FontDisposeListener(this));
        }

        // Columns are rebuilt first because replaceItems takes the rows together with the column
        // list.
        columns = buildColumns();
        table.replaceItems(Lists.newArrayList(cellValue.getRows()), columns);
        // If the value names a default field, only the first item matching its name is added with
        // the spec's default options; the break stops after that match.
        cellValue.getDefaultField().ifPresent(field -> {
            for (Object column : table.findItems(field.getName())) {
                table.addItem((ColumnDefinition) column, cellValue.getSpec().getDefaultOptions());
                break;
            }
        });

        // Restore selection
        Display.getCurrent().asyncExec(() -> {
            // The restore runs later on the UI thread, and by then the table may have been
            // disposed.
            if (table.isDisposed())
                return;
            // The selection saved in cellValue is turned back into a table model;
            // onSelectionChanged then refreshes action state and the breadcrumb to match.
            table.setModel(cellValue.getSelection().toData(table));

            onSelectionChanged();
        });

        // Widths are applied before the layout pass and again after layout(true, true), so any
        // width the layout pass changed is overwritten with the computed one.
        updateColumnWidths();
        layout(true, true);
        updateColumnWidths();

        // Focus moves only when the caller asked for it and focus has not been disabled.
        if (setFocusOnNew && focusEnabled) {
            table.setFocus();
        }
    }

    /**
     * With a size limit, widths are clamped or padded; without one, each column gets the width or
     * hidden width stored in the table state for its field.
     */
    public void updateColumnWidths() {
        // A view built without size limiting always uses OFF, whatever the host reports.
        SizeLimitMode sizeLimit =
                (sizeLimitEnabled) ? host.getSizeLimit() : SizeLimitMode.OFF;
        
        // Redraw is turned off during the width changes, and the finally block turns it back on
        // even if a step throws.
        setRedraw(false);
        try {
            if (!sizeLimit.isOff()) {
                for (ColumnDefinition column : columns) {
                    // The table is scrolled to each column's index before that column is sized.
                    int columnIndex = this.table.indexOfItem(column);
                    this.table.setTopIndex(columnIndex);

                    int maxSize = sizeLimit.getSizeLimit();
                    // Compact mode clamps wide columns; every other column gains 5 pixels except
                    // on Linux. With a limit of 200, a 350-wide column becomes 200 and a 150-wide
                    // one becomes 155.
                    if (sizeLimit.isCompact()
                            && column.getWidth() > maxSize)
                    {
                        column.setWidth(maxSize);
                    } else {
                        if (!Platform.isLinux())
                            column.setWidth(column.getWidth() + 5);
                    }

                }
            } else {
                for (ColumnDefinition column : columns) {
                    try {
                        // Optional.get throws NoSuchElementException when no field has the
                        // column's name; the catch below logs it, and that column keeps its
                        // current width.
                        DocsField field = this.cellValue
                                .findField(column.getName()).get();
    
                        DocsTableViewState tablePrefs = this.host.getTableState();
                        // A hidden field gets the state's shared hidden width, not its stored
                        // width.
                        if (tablePrefs.isHidden(field)) {
                            column.setWidth(tablePrefs.hiddenWidth);
                        } else {
                            column.setWidth(tablePrefs.getWidth(field));
                        }
                    } catch (NoSuchElementException e) {
                        Logger.error("No column found on data source"
                                + " for column" + column.getName());
                    }
                }
            }
        } finally {
            setRedraw(true);
        }
    }

    public void refreshAll() {
        this.table.refreshAll();
    }

    public void clearSelection() {
        this.table.clearSelection();
    }

    /**
     * Called after the table selection changes: it refreshes action enablement, copies the table
     * model into cellValue's selection, and points the breadcrumb at the selected field, or at
     * null when no field is selected.
     */
    public void onSelectionChanged() {
        actions.updateActionState();
        cellValue.setSelection(DataSourceSelection.fromData(table, table.getModel()));
        breadcrumb.setItems(
                cellValue.getBreadcrumbFor(getSelectedField().orElse(null)),
                value -> host.render(value));
    }

    public void navigateFirstRow() {
        // Takes the first row of the whole value, not of the selection; an empty value leaves the
        // selection unchanged.
        DocsRow row = Iterables.getFirst(cellValue.getRows(), null);
        if (row == null)
            return;
        revealNode(row.getNode());
    }

    public void navigateLastRow() {
        DocsRow row = Iterables.getLast(cellValue.getRows(), null);
        if (row == null)
            return;
        revealNode(row.getNode());
    }

    public void navigateFirstColumn() {
        // Keeps the host's active row and highlights the first entry the table returns from
        // getSelection; selectRow ignores a null row.
        selectRow(host.getActiveRow(), (ColumnDefinition) Iterables.getFirst(table.getSelection(), null));
    }

    public void navigateLastColumn() {
        selectRow(host.getActiveRow(), (ColumnDefinition) Iterables.getLast(table.getSelection(), null));
    }

    /**
     * The column is matched by identity with the selected field's adapter; if no field is selected
     * or no column matches, toggleColumn returns without doing anything.
     */
    public void toggleSelectedColumn() {
        DocsField field = getSelectedField()
                .orElse(null);
        ColumnDefinition column = Iterables.tryFind(columns,
                item -> item.getAdapter(DocsField.class) == field).orNull();
        toggleColumn(column, field);
    }

    public void toggleColumn(ColumnDefinition column, DocsField field) {
        // A null field or column makes this a no-op, so callers can pass lookup results straight
        // in.
        if (field == null || column == null)
            return;

        DocsTableViewState tablePrefs = this.host.getTableState();

        if (column != null) {
            // Showing restores the field's stored width; hiding narrows the column to the scaled
            // default width.
            if (tablePrefs.isHidden(field)) {
                tablePrefs.show(field);
                column.setWidth(this.host.getTableState().getWidth(field));
            } else {
                tablePrefs.hide(field);
                column.setWidth(SwtUtils.scale(DEFAULT_COLUMN_WIDTH));
            }

            // The state is saved and the value rendered again, so buildColumns rebuilds the
            // header: blank for hidden fields and with the name for shown ones.
            host.persist(cellValue);
            host.render(cellValue);
        }
    }

    /**
     * Flips the field's sorted flag within this cellValue; after rendering, buildColumns adds or
     * drops the bullet on its header.
     */
    private void toggleSort(DocsField field) {
        DocsTableViewState prefs = this.host.getTableState();
        prefs.setSorted(cellValue, field, !prefs.isSorted(cellValue, field));

        host.persist(cellValue);
        host.render(cellValue);
    }

    /**
     * Holds at most one node, the current cell's value, and is empty when there is none.
     */
    public List<DocNode> getDragItems() {
        List<DocNode> items = new ArrayList<>();
        DocNode node = getCurrentNode();
        if (node != null) {
            items.add(node);
        }
        return items;
    }

    @Override
    public boolean setFocus() {
        return table.setFocus();
    }

    /**
     * Toggles the embedded fields flag of the selected field.
     */
    public void toggleEmbeddedFields() {
        DocsField field = getSelectedField().orElse(null);
        if (field == null)
            return;
        // The selected field's flag is flipped through toggleSort, which stores it as the sorted
        // mark in the table state and renders again.
        toggleSort(field);
    }

    /**
     * Steps into the selected object or array value.
     * 
     * @param renderCell
     *            if set to true, steps into the selected cell; otherwise
     *            steps into the whole column.
     */
    public void stepInto(boolean renderCell) {
        // Both a current node and a selected field are required; only OBJECT, DOCUMENT and ARRAY
        // nodes are entered, and any other type does nothing.
        DocNode node = getCurrentNode();
        DocsField field = getSelectedField().orElse(null);
        if (node == null)
            return;
        if (field == null)
            return;
        switch (node.getType()) {
        case OBJECT:
        case DOCUMENT:
        case ARRAY:
            if (renderCell) {
                // Cell mode renders a value built from this one node; column mode renders the
                // child value for the whole field, keyed by the node's type.
                host.render(cellValue.forNode(node));
            } else {
                host.render(cellValue.childFor(field, node.getType()));
            }
            break;
        default:
        }
    }

    public void stepOut() {
        // At the top level there is no parent value, so nothing is rendered.
        cellValue.getParentValue().ifPresent(value -> host.render(value));
    }

    public void showRoot() {
        host.render(cellValue.getRootValue());
    }

    /**
     * Builds one column per field, ordered by the host's sort mode. Each column carries its field,
     * header text, optional editor, width listener, formatter and decorator.
     */
    private List<ColumnDefinition> buildColumns() {
        List<ColumnDefinition> columns = new ArrayList<>();

        // Each field's accessor key, read with a null argument; the custom comparator takes this
        // list along with the stored column order.
        List<Object> updated =
                cellValue.getFields().stream()
                    .map(field -> field.getAccessor().read(null))
                    .collect(Collectors.toList());
        
        TableSortMode mode = host.getSortMode();
        Comparator<Object> comparator;
        // A named mode uses a fixed comparator; Custom orders by the positions that
        // updateColumnOrder saved in the table state.
        if (mode != TableSortMode.Custom) {
            comparator = ColumnComparators
                .forMode(mode);
        } else {
            comparator = ColumnComparators.custom(
                    host.getTableState().getColumnOrder(),
                    updated,
                    this.sortMode);
        }
        
        //
        // Sort the fields
        //

        List<DocsField> fields = new ArrayList<>(cellValue.getFields());
        // A copy is sorted, so the field list of cellValue keeps its own order.
        fields
            .sort(Comparator.comparing(field ->
                field.getAccessor().read(null),
                comparator));

        //
        // Create the columns
        //

        for (DocsField field : fields) {
            // The ID column is skipped only when the supplier says so and more than one field
            // exists. With fields [_id] the ID column is shown; with [_id, name] it is left out.
            if (this.hideIdColumn.get() && field.getField().isIdColumn()
                    && cellValue.getFields().size() > 1)
                // Hide the ID column
                continue;
            ColumnDefinition column = new ItemImpl(field.getName());

            DocsTableViewState tablePrefs = this.host.getTableState();

            column.setUserData(field);

            // Hidden columns get an empty header. Visible names are XML-escaped and, when sorted,
            // given the bullet: a sorted field named a<b shows as "• a&lt;b".
            if (!tablePrefs.isHidden(field)) {
                String name = StringEscapers.XML_ESCAPER.escape(field.getName());
                if (tablePrefs.isSorted(this.cellValue, field)) {
                    name = BULLET + name;
                }
                column.setText(name);
            } else {
                column.setText("");
            }

            // Cell editors are attached only when the view was created editable.
            if (editable) {
                column.setEditorFactory(new FieldCellEditingSupport(this,
                        docContext, field));
            }

            // The column is attached to the table before its decorators are added and its width is
            // set, and the hidden width is captured for the width listener.
            int hiddenWidth = tablePrefs.hiddenWidth;
            column.attachTo(this.table);
            column.addDecorator(new HiddenColumnWidthListener(this, column, tablePrefs,
                    field, hiddenWidth));
            // This is the initial stored width; updateColumnWidths may clamp or pad it after
            // layout.
            column.setWidth(this.host.getTableState().getWidth(field));

            column.setFormatter(new ColumnFormatter(this, tablePrefs, field));
            column.addDecorator(new ColumnDecorator(this, tablePrefs, field, column));

            columns.add(column);
        }
        return columns;
    }

    public void setFullSelection(boolean fullSelection) {
        this.table.setFullSelection(fullSelection);
    }

    /**
     * The view's own shortcuts are tried first, and only keys they do not handle go to the host's
     * key handler; the result says whether the key was consumed.
     */
    final boolean handleKey(int keyCode, int stateMask) {
        if (!shortcutTable.dispatchKey(keyCode, stateMask)) {
            return host.keyHandler.handle(keyCode, stateMask);
        } else {
            return true;
        }
    }

    /**
     * Each binding links a command to an action, and most also have an enable condition. These
     * conditions read getCurrentContext, so they reflect the selection at the moment they are
     * evaluated.
     */
    @SuppressWarnings("unchecked")
    private ShortcutTable createShortcuts() {
        ShortcutTable shortcutTable = new ShortcutTable();
        
        //
        // View Menu - Views
        //

        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_VIEW_ENABLE_TREE_VIEW)
            .bindRunnable(actions::showTreeView);
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW)
            .bindRunnable(actions::showTableView);
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_VIEW_ENABLE_JSON_VIEW)
            .bindRunnable(actions::showJsonView);

        //
        // View Menu
        //

        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_VIEW_REFRESH_DOCUMENT)
            .enabledWhen(() -> getCurrentContext().canRefreshDocument())
            .bindRunnable(actions::refreshDocument);
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_VIEW_REFRESH_VIEW)
            .bindRunnable(actions::refresh);

        
        //
        // Document Menu - Create
        //

        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_ADD_FIELD)
            .enabledWhen(() -> getCurrentContext().canAddField())
            .bindRunnable(actions::addField);
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_ADD_FIELD)
            .enabledWhen(() -> getCurrentContext().canAddField())
            .bindRunnable(actions::addField);
        // MAIN_MENU_DOCUMENT_ADD_FIELD is bound four times here with different conditions and
        // actions; which of them runs is decided inside ShortcutTable.
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_ADD_FIELD)
            .enabledWhen(() -> getCurrentContext().canAddNested())
            .bindRunnable(actions::addNestedField);
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_ADD_FIELD)
            .enabledWhen(() -> getCurrentContext().canInsertValue())
            .bindRunnable(actions::insertValue);
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_RENAME_FIELD)
            .enabledWhen(() -> getCurrentContext().canRenameField())
            .bindRunnable(actions::renameField);


        //
        // Document Menu - Edit
        //
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_EDIT_VALUE)
            .enabledWhen(() -> getCurrentContext().canInsertValue())
            .bindRunnable(actions::editValue);
        // The edit-value command has two bindings: editValue when a value can be inserted, and
        // setValueAsText when a value can be set.
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_EDIT_VALUE)
            .enabledWhen(() -> getCurrentContext().canSetValue())
            .bindRunnable(actions::setValueAsText);

        //
        // Results Views
        //

        shortcutTable.createForBinding(
                CommandId.RESULT_VIEWS_TOGGLE_COLUMN)
            .bindRunnable(this::toggleSelectedColumn);

        //
        // Collection Menu
        //

        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_COLLECTION_INSERT_DOCUMENT)
            .enabledWhen(() -> getCurrentContext().canInsertDocument())
            .bindRunnable(actions::insertDocument);

        //
        // Results Views
        //

        shortcutTable.createForBinding(
                CommandId.RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS)
            .enabledWhen(() -> AppInfo.checkFeature(getShell(),
                    Feature.TOGGLE_EMBEDDED_FIELDS) &&
                    getCurrentContext().getEmbeddedField().isPresent())
            .bindRunnable(this::toggleEmbeddedFields);

        //
        // View Menu - Navigate
        //

        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_VIEW_STEP_INTO_CELL)
            .enabledWhen(() -> getCurrentContext().isArrayValue() ||
                    getCurrentContext().isObjectValue())
            .bindRunnable(() -> stepInto(true));
        // Passing false steps into the whole column instead of the single cell; both need an array
        // or object value selected.
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_VIEW_STEP_INTO_COLUMN)
            .enabledWhen(() -> getCurrentContext().isArrayValue() ||
                    getCurrentContext().isObjectValue())
            .bindRunnable(() -> stepInto(false));
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_VIEW_STEP_OUT)
            .enabledWhen(() -> getCurrentContext().canStepOut())
            .bindRunnable(this::stepOut);

        //
        // Edit Menu
        //

        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_EDIT_COPY_PATH)
            .enabledWhen(() -> getCurrentContext().hasFieldSelection() ||
                    getCurrentContext().hasValueSelection())
            .bindRunnable(() -> actions.copyField(CopyTarget.FIELD_PATH));
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_EDIT_COPY_FIELD)
            .enabledWhen(() -> getCurrentContext().hasFieldSelection() ||
                    getCurrentContext().hasValueSelection())
            .bindRunnable(() -> actions.copyField(CopyTarget.FIELD));
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT)
            .enabledWhen(() -> getCurrentContext().hasFieldSelection() ||
                    getCurrentContext().hasValueSelection())
            .bindRunnable(() -> actions.copyField(CopyTarget.VALUE_AS_TEXT));
        // Copying the raw value needs a field selection, while the other copy commands also accept
        // a value selection alone.
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_EDIT_COPY_VALUE)
            .enabledWhen(() -> getCurrentContext().hasFieldSelection())
            .bindRunnable(() -> actions.copyField(CopyTarget.VALUE));
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_EDIT_COPY_DOCUMENT)
            .enabledWhen(() -> getCurrentContext().hasDocuments() ||
                    getCurrentContext().hasRootDocument())
            .bindRunnable(actions::copyDocument);

        //
        // Document 
        //

        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT)
            .enabledWhen(() -> getCurrentContext().canRemoveDocument())
            .bindRunnable(actions::removeDocument);
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_REMOVE_FIELD)
            .enabledWhen(() -> getCurrentContext().canRemoveField())
            .bindRunnable(actions::removeField);
        // The remove-field command is also bound to removeField when the context allows removing a
        // value.
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_REMOVE_FIELD)
            .enabledWhen(() -> getCurrentContext().canRemoveValue())
            .bindRunnable(actions::removeField);
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS)
            .enabledWhen(() -> getCurrentContext().canRemoveDocuments())
            .bindRunnable(actions::removeDocuments);

        //
        // Document Menu - Documents
        //

        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT)
            .enabledWhen(() -> getCurrentContext().canViewDocument())
            .bindRunnable(actions::viewDocument);
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT)
            .enabledWhen(() -> getCurrentContext().canEditDocument())
            .bindRunnable(actions::editDocument);

        //
        // Edit Menu
        //

        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_EDIT_PASTE_DOCUMENTS)
            .enabledWhen(() -> getCurrentContext().canPaste())
            .bindRunnable(actions::pasteDocuments);
        // Select-all has no enable condition and always selects every row of the current value.
        shortcutTable.createForBinding(
                CommandId.GENERAL_SELECT_ALL)
            .bindRunnable(this::selectAll);

        // Both collection dialogs are opened with false, and both are enabled only when the
        // collection can be edited.
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_COLLECTION_UPDATE_DIALOG)
            .enabledWhen(() -> getCurrentContext().canEditCollection())
            .bindRunnable(() -> actions.showUpdateDialog(false));
        shortcutTable.createForBinding(
                CommandId.MAIN_MENU_COLLECTION_REMOVE_DIALOG)
            .enabledWhen(() -> getCurrentContext().canEditCollection())
            .bindRunnable(() -> actions.showRemoveDialog(false));

        shortcutTable.createForBinding(
                CommandId.RESULT_VIEWS_FOLLOW_REFERENCE)
            .enabledWhen(() -> getCurrentContext().canFollowReference())
            .bindRunnable(actions::followReference);
        // The four navigation bindings have no enable condition; each target method returns
        // quietly when there is no row.
        shortcutTable.createForBinding(
                CommandId.RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW)
            .bindRunnable(this::navigateFirstRow);
        shortcutTable.createForBinding(
                CommandId.RESULT_VIEWS_NAVIGATE_TO_LAST_ROW)
            .bindRunnable(this::navigateLastRow);
        shortcutTable.createForBinding(
                CommandId.RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN)
            .bindRunnable(this::navigateFirstColumn);
        shortcutTable.createForBinding(
                CommandId.RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN)
            .bindRunnable(this::navigateLastColumn);

        return shortcutTable;
    }

    // ----------------------------------------------------------------------
    // Methods
    // ----------------------------------------------------------------------

    public FieldContext getFieldContext(DocsField field,
            List<DocsRow> rows)
    {
        return cellValue
                .getContext(
                        field,
                        rows);
    }

    /**
     * Builds a context from the selected field (or null) and the selected rows, then adjusts it
     * for read-only mode.
     */
    public FieldContext getCurrentContext() {
        FieldContext context = cellValue
                .getContext(
                        this.getSelectedField().orElse(null),
                        getSelectedRows());
        // a view locked read-only offers no edits, as its tree view
        context.setEditingAllowed(!isReadOnly());
        return context;
    }

    protected void disposeFonts() {
        if (this.boldFont != null)
            this.boldFont.dispose();
        if (this.italicFont != null)
            this.italicFont.dispose();
        if (this.fontCopy != null)
            this.fontCopy.dispose();
    }

    /**
     * Needs the table to exist, so it must be called after construction.
     */
    public void addTableListener(TableEventListener listener) {
        this.tableListeners.add(listener);
        this.table.addHandler(listener);
    }

    /**
     * The first selected row's node, or null when the table is missing, disposed or has no
     * selection.
     */
    public DocNode getFirstNode() {
        if (this.table == null || this.table.isDisposed())
                return null;
        List<DocsRow> rows = this.table.getModel().copyColumns();
        if (rows.isEmpty())
            return null;
        return rows.get(0).getNode();
    }

    /**
     * The selected field's value in the first selected row; null when no field is selected or that
     * row has no value for the field.
     */
    public DocNode getCurrentNode() {
        if (this.table == null || this.table.isDisposed())
                return null;
        List<DocsRow> rows = this.table.getModel().copyColumns();
        if (rows.isEmpty())
            return null;
        return getSelectedField()
                .map(field -> field.getValue(rows.get(0)).orElse(null))
                .orElse(null);
    }

    /**
     * Each selected row's owning root document, without repeats and in the order first seen: rows
     * in documents A, A, B give [A, B].
     */
    public List<RootNode> getSelectedDocuments() {
        List<RootNode> nodes = new ArrayList<>();
        
        Set<RootNode> visited = new LinkedHashSet<>();

        List<DocsRow> rows = this.table.getModel().copyColumns();

        if (rows.isEmpty()) {
            return nodes;
        }

        for (int i = 0; i < rows.size(); i++) {
            RootNode parent = rows.get(i).getNode()
                    .getDocument();
            if (!visited.contains(parent)) {
                visited.add(parent);
                nodes.add(parent);
            }
        }

        return nodes;
    }

    /**
     * One node per selected row, in selection order, with repeats kept.
     */
    public List<DocNode> getSelectedNodes() {
        final ArrayList<DocNode> nodes = new ArrayList<>();
        List<DocsRow> rows = this.table.getModel().copyColumns();
        if (rows.isEmpty()) {
            return nodes;
        }

        for (int i = 0; i < rows.size(); i++) {
            DocNode node = rows.get(i).getNode();
            nodes.add(node);
        }

        return nodes;
    }

    public int getSelectionCount() {
        return this.table.getModel().copyColumns().size();
    }

    /**
     * Sets a model holding every row of the value, then refreshes action enablement.
     */
    public void selectAll() {
        this.table.setModel(ColumnSpec.fromCollection(cellValue.getRows()));
        this.actions.updateActionState();
    }

    /**
     * Selects the node's row alone and keeps the column index of the previous selection; a node
     * with no row in this value is ignored.
     */
    public void revealNode(DocNode node) {
        DocsRow row = this.cellValue.rowOf(node);
        if (row == null)
            return;
        ColumnSpec selection = ColumnSpec.of(row);
        this.table.setModel(selection);
        this.cellValue.setSelection(DataSourceSelection.fromData(
                this.table,
                selection)
                        .withColumnIndex(cellValue.getSelection().getColumnIndex()));
        this.actions.updateActionState();
        // The selection is scrolled into view explicitly only on Linux.
        if (Platform.isLinux()) this.table.showSelection();
    }

    public void refreshTable() {
        this.table.refresh();
    }

    public void selectNode(DocNode node) {
        selectRow(this.cellValue.rowOf(node),
                findColumnFor(node));
    }

    /**
     * The row becomes the only selected row; a non-null column is set as the highlighted owner.
     * Table, cellValue and action state are updated together.
     */
    public void selectRow(DocsRow row, ColumnDefinition highlightedColumn) {
        if (row == null)
            return;
        ColumnSpec selection =
                ColumnSpec.of(row);
        if (highlightedColumn != null) {
            selection = selection
                .withOwner(highlightedColumn);
        }
        this.table.setModel(selection);
        this.cellValue.setSelection(DataSourceSelection.fromData(
                this.table,
                        selection).withColumnIndex(cellValue.getSelection().getColumnIndex()));
        this.actions.updateActionState();
        if (Platform.isLinux()) this.table.showSelection();
    }

    /**
     * Walks up from the node until some ancestor is a field value in its row. For an element
     * inside an array field "tags", the element matches no field, its parent array does, so the
     * "tags" column is returned.
     */
    public ColumnDefinition findColumnFor(DocNode node) {
        // Find the field for the node
        DocNode tempNode = node;
        DocsField field = null;
        while (tempNode != null && field == null) {
            field = findFieldFor(tempNode);
            tempNode = tempNode.getParent();
        }

        // Returns null when no ancestor matches a field, or before buildColumns has run.
        if (field == null || columns == null) {
            return null;
        }

        // Now find the column for the field
        DocsField found = field;
        return Iterables.tryFind(columns,
                item -> item.getAdapter(DocsField.class) == found).orNull();
    }

    /**
     * Finds the first field whose value in the node's row equals the node, or null if there is
     * none.
     */
    private DocsField findFieldFor(DocNode node) {
        DocsRow row = this.cellValue.rowOf(node);
        return this.cellValue.getFields().stream()
            .filter(field -> field
                    .getValue(row)
                    .filter(node::equals).isPresent())
            .findFirst()
            .orElse(null);
    }

    public boolean hasField(DocNode node) {
        return findFieldFor(node) != null;
    }

    /**
     * Attaches the listener at once if the table exists; otherwise rebuild attaches it when it
     * creates the table. Each call adds a listener without removing an earlier one.
     */
    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
        if (this.table != null)
            this.table.addFocusListener(this.focusListener);
    }

    public boolean isReady() {
        return !SwtUtils.isDisposed(this) && this.table != null;
    }

    /**
     * Empty when the table model has no owner column; otherwise the owner column's adapter, cast
     * to DocsField.
     */
    public Optional<DocsField> getSelectedField() {
        return this.table.getModel()
                .getOptionalOwner()
                .map(column -> (DocsField) column.getAdapter(DocsField.class));
    }

    public void setValue(DocNode node,
            FieldType fieldType,
            Object newValue)
    {
        // Same as the four-argument form with null history options.
        setValue(node, fieldType, newValue, null);
    }

    public void setValue(DocNode node,
            FieldType fieldType,
            Object newValue,
            HistoryOptions options)
    {
        this.actions.setFieldValue(node, fieldType, newValue, options);
    }

    public void setValueAt(DocNode document, List<String> path,
            int arrayIndex, String arrayKey, FieldType fieldType, Object newValue,
            HistoryOptions options)
    {
        // The write is always scoped to the current document.
        this.actions.setFieldValueAt(document, path, arrayIndex, arrayKey,
                fieldType, newValue,
                ResultScope.CURRENT_DOCUMENT, options);
    }

    @Override
    public List<DocsRow> getSelectedRows() {
        return this.table.getModel()
                .copyColumns();
    }

    @Override
    public TabMarker getCellEditor() {
        return this.table.getCellEditor();
    }

    @Override
    public void setCellEditor(TabMarker editor) {
        this.table.setCellEditor(editor);
    }

    /**
     * Replaces the rows in the current table model and saves the result in cellValue; unlike
     * selectRow it does not refresh action state.
     */
    @Override
    public void selectRows(List<DocsRow> newRows) {
        ColumnSpec updated =
                this.table.getModel().withColumns(newRows);
        this.table.setModel(updated);
        this.cellValue.setSelection(
                DataSourceSelection.fromData(
                    this.table,
                    updated));
    }

    /**
     * Adds the key, derives a value whose spec carries all keys, and preselects the new column if
     * a field has that name. For example, fields [a, b, c] with c added select index 2.
     */
    public void addColumn(String columnName, FieldType fieldType) {
        this.columnKeys.add(new ColumnKey(columnName, fieldType));
        CellValue newValue =
                this.cellValue.withSpec(this.cellValue.getSpec()
                    .withColumnKeys(this.columnKeys));
        int index = Iterables.indexOf(newValue.getFields(), field ->
            Objects.equals(field.getName(), columnName));
        if (index >= 0) {
            newValue.setSelection(newValue.getSelection()
                    .withColumnIndex(index));
        }

        this.host.render(newValue);
    }

    @Override
    public CellValue getCellValue() {
        return this.cellValue;
    }

    /**
     * Whether this panel shows the value itself; an equal value made anew gets its own panel.
     */
    public boolean matches(CellValue value) {
        return this.cellValue == value;
    }

    /**
     * The row is looked up in the current value and removed from the table only when the table
     * exists.
     */
    public void removeNode(DocNode node) {
        if (this.table != null) {
            this.table.removeValue(this.cellValue.rowOf(node));
        }
    }

    /**
     * Acts only when the root holds a RichDocument. Every child whose formatter key equals the
     * replacement's key is overwritten, and then the default value is rendered.
     */
    public void replaceRoot(RootNode value) {
        if (!(cellValue.getRootValue().getDocument() instanceof RichDocument))
            return;
        List<RootNode> documents =
                ((RichDocument) cellValue.getRootValue()
                        .getDocument()).getChildren();
        DocumentFormatter formatter = new DocumentFormatter();
        // Keys come from DocumentFormatter through acceptKeyed and are compared with
        // Objects.equals: with child keys [j, k, m] and replacement key k, only index 1 is
        // replaced.
        Object keyOfReplacement = value.acceptKeyed(formatter);
        for (int i = 0; i < documents.size(); i++) {
            Object keyOfDocument = documents.get(i).acceptKeyed(formatter);
            if (Objects.equals(keyOfDocument, keyOfReplacement)) {
                documents.set(i, value);
            }
        }
        host.render(cellValue.getDefaultValue());
    }

    public ArrayField getArrayField() {
        return cellValue.arrayFor(getSelectedField().orElse(null),
                getSelectedRows());
    }

    /**
     * The expanded value is prepared, persisted and then rendered, in that order; hideAllFields
     * below does the same with the collapsed value.
     */
    public void showAllFields() {
        final CellValue newValue = ColumnExpansion.expandAll(
                this.cellValue);
        this.host.prepare(newValue);
        this.host.persist(newValue);
        this.host.render(newValue);
    }

    public void hideAllFields() {
        final CellValue newValue = ColumnExpansion.collapseAll(
                this.cellValue);
        this.host.prepare(newValue);
        this.host.persist(newValue);
        this.host.render(newValue);
    }

    /**
     * Clears all stored table state (widths, hidden fields, order and sort marks), then persists
     * and renders the default value.
     */
    public void resetColumns() {
        CellValue newValue = this.cellValue.getDefaultValue();
        this.host.getTableState().clear();
        this.host.persist(newValue);
        this.host.render(newValue);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.table.setMultiSelect(multiSelect);
    }

    public void resetHost() {
        this.host.reset();
    }

    /**
     * Every cell is quoted and inner quotes are doubled, so He said "hi" becomes "He said ""hi""".
     * Hidden fields are left out, and an empty selection leaves the clipboard unchanged.
     */
    public void copyAsCsv(boolean includeHeaderRow) {
        String lineSep = System.getProperty("line.separator");
        String separator = ",";
        List<DocsRow> selectedRows = getSelectedRows();
        if (selectedRows == null || selectedRows.isEmpty())
            return;
        CellValue value = getCellValue();
        DocsTableViewState state = this.host.getTableState();
        StringBuilder builder = new StringBuilder();
        List<DocsField> fields =
            value.getFields()
                .stream()
                .filter(field -> !state.isHidden(field))
                .collect(Collectors.toList());
        if (includeHeaderRow) {
            List<String> headers = fields.stream()
                .map(DocsField::getName)
                .collect(Collectors.toList());
            for (String header : headers) {
                // Nothing precedes the header row, so the builder length check adds a comma only
                // between header names.
                if (builder.length() > 0)
                    builder.append(separator);
                builder.append("\"")
                    .append(header.replace("\"", "\"\""))
                    .append("\"");
            }
            builder.append(lineSep);
        }
        for (DocsRow row : selectedRows) {
            StringBuilder rowBuilder = new StringBuilder();
            for (DocsField field : fields) {
                String text = "";
                DocNode node = field.getValue(row).orElse(null);
                // A field with no node in the row falls back to the field's text for that row;
                // otherwise the node is formatted by the document context.
                if (node == null) {
                    text = field.getText(row);
                } else {
                    text = docContext.format(node);
                }
                // Each row has its own builder, so the comma check restarts at every row.
                if (rowBuilder.length() > 0)
                    rowBuilder.append(separator);
                rowBuilder.append("\"")
                    .append(text.replace("\"", "\"\""))
                    .append("\"");
            }
            builder.append(rowBuilder.toString())
                .append(lineSep);
        }
        ClipboardUtil.setText(builder.toString());
    }

    /**
     * Builds RTF, HTML and tab-separated text for the same visible fields and selected rows, and
     * puts all three on the clipboard together.
     */
    public void copyAsRtf(boolean includeHeaderRow) {
        final String lineSep = System.lineSeparator();
        List<DocsRow> selectedRows = getSelectedRows();
        if (selectedRows == null || selectedRows.isEmpty())
            return;
        CellValue value = getCellValue();

        DocsTableViewState state = this.host.getTableState();
        List<DocsField> fields =
                value.getFields().stream()
                    .filter(field -> !state.isHidden(field))
                    .collect(Collectors.toList());
        StringBuilder rtfBuilder = new StringBuilder();
        // Opens the RTF document and one inner group; both are closed after the last row.
        rtfBuilder.append("{\\rtf\\ansi")
            .append(lineSep)
            .append('{')
            .append(lineSep);

        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<table>");

        StringBuilder textBuilder = new StringBuilder();
        if (includeHeaderRow) {
            List<String> headers = fields.stream()
                .map(DocsField::getName)
                .collect(Collectors.toList());

            rtfBuilder.append("\\trowd");
            // Cell right edges are set 1280 twips apart, so three columns end at 1280, 2560 and
            // 3840.
            for (int i = 1; i <= headers.size(); i++) {
                rtfBuilder.append("\\cellx")
                    .append(i * 1280);
            }
            rtfBuilder.append("\\pard\\plain\\intbl")
                .append(lineSep);

            htmlBuilder.append("<tr>");

            for (String header : headers) {
                rtfBuilder.append("\\ql ")
                    .append(escapeRtf(header))
                    .append("\\cell");
                htmlBuilder.append("<td>")
                    .append(StringEscapers.XML_ESCAPER.escape(header))
                    .append("</td>");
            }
            textBuilder.append(String.join("\t", headers));

            rtfBuilder.append("\\row")
                .append(lineSep);

            htmlBuilder.append("</tr>")
                .append(lineSep);

            textBuilder.append(lineSep);
        }
        for (DocsRow row : selectedRows) {
            rtfBuilder.append("\\trowd");
            for (int i = 1; i <= fields.size(); i++) {
                rtfBuilder.append("\\cellx")
                    .append(i * 1280);
            }
            rtfBuilder.append("\\pard\\plain\\intbl")
                .append(lineSep);

            htmlBuilder.append("<tr>");
            List<String> cleanTexts = new ArrayList<>();
            for (DocsField field : fields) {
                // A field value is formatted by the document context, with the field's text as
                // fallback; orElse computes that fallback text even when a value is present.
                String cleanText =
                        (String) field.getValue(row)
                        .map(docContext::format)
                        .orElse(field.getText(row));

                rtfBuilder.append("\\ql ")
                    .append(escapeRtf(cleanText))
                    .append("\\cell");
                // HTML cells are escaped with the XML escaper, while RTF cells use escapeRtf.
                htmlBuilder.append("<td>")
                    .append(StringEscapers.XML_ESCAPER.escape(cleanText))
                    .append("</td>");
                cleanTexts.add(cleanText);
            }

            // The plain-text form joins the cells with tabs and does no quoting or escaping.
            textBuilder.append(String.join("\t", cleanTexts));
            rtfBuilder.append("\\row")
                .append(lineSep);
            htmlBuilder.append("</tr>")
                .append(lineSep);
            textBuilder.append(lineSep);
        }

        rtfBuilder.append('}')
            .append(lineSep)
            .append('}');

        htmlBuilder.append("</table>");

        // Data and transfers are matched by position, so the RTF string goes with RTFTransfer,
        // HTML with HTMLTransfer and text with TextTransfer.
        ClipboardUtil.setContents(new Object[] {
                rtfBuilder.toString(),
                htmlBuilder.toString(),
                textBuilder.toString() },
                new Transfer[] {
                RTFTransfer.getInstance(),
                HTMLTransfer.getInstance(),
                TextTransfer.getInstance() });
    }

    /**
     * Backslashes are doubled first so the ones added before braces are not doubled again: a{b}\
     * becomes a\{b\}\\.
     */
    private static String escapeRtf(String text) {
        return text.replace("\\", "\\\\")
            .replace("{", "\\{")
            .replace("}", "\\}");
    }

    /**
     * Always resets the table layout; with reset set it stops there. Otherwise it saves the
     * current column positions as a Custom order and persists it.
     */
    final void updateColumnOrder(boolean reset) {
        this.table.resetLayout();
        if (reset)
            return;

        Map<Object, Integer> order = new HashMap<>();
        ImmutableList<ColumnDefinition> columns =
                this.table.getSelection();

        for (int i = 0; i < columns.size(); i++) {
            // Maps each column's accessor key to its position: columns shown as [b, a] give {key
            // of b: 0, key of a: 1}, which buildColumns later reads through
            // ColumnComparators.custom.
            order.put(((DocsField) columns.get(i).getAdapter(DocsField.class)).getAccessor().read(null), i);
        }

        for (int i = 0; i < columns.size(); i++) {
            DocsField fld = (DocsField) columns.get(i).getAdapter(DocsField.class);
            ColumnDefinition column = columns.get(i);
            // Each column's user data is set to the field of the same name in cellValue, and a
            // name with no field is skipped.
            this.cellValue.findField(fld.getName())
                    .ifPresent(column::setUserData);
        }

        host.getTableState().setColumnOrder(order);
        // The mode is switched to Custom so the next buildColumns uses the saved order instead of
        // a named sort.
        host.getTableState().setSortMode(TableSortMode.Custom);
        host.persist(this.cellValue);
    }

    public HistoryOptions getOptions()
    {
        return this.actions.historyOptions();
    }
}
