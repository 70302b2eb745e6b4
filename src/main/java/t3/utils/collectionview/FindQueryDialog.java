/*
 * The dialog keeps no search state of its own. Typing sends the text to the controller, and
 * listeners registered with the controller for the match count, the result rows, the preview and
 * closing write results back into the widgets. A static field holds at most one open dialog, and
 * opening another closes the previous one through its controller first. Controller callbacks
 * always run on the UI thread and are dropped once the shell is disposed. Shell size, location and
 * sash weights are restored under keys built from the class's simple name.
 */
package t3.utils.collectionview;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Borderless popup with a search field, a result table and a JSON preview, all driven by the
 * FindQueryController.
 */
public class FindQueryDialog {

    /**
     * Package-visible so helper listeners can reach it; CloseDialogListener, for example, calls
     * controller.close() through this field.
     */
    final FindQueryController controller;

    private FindQueryDialog(Shell parent, FindQueryController controller) {
        this.controller = controller;
        // Refresh and clear the selection before any widget exists, so the widgets are first
        // filled from fresh state with nothing selected.
        controller.refresh();
        controller.setSelected(null);
        createShell(parent);
    }

    /**
     * Filled lazily by getBoldFont on first use and then shared by every later dialog.
     */
    private static Optional boldFont = Optional.empty();

    /**
     * The dialog opened most recently, or null before the first open.
     */
    private static FindQueryDialog instance;

    public static void open(Shell parent, FindQueryController controller) {
        // only one dialog is kept open at a time
        if (instance != null) {
            // The previous dialog is closed through its own controller before the reference is
            // replaced.
            instance.controller.close();
            instance = null;
        }
        instance = new FindQueryDialog(parent, controller);
    }

    /**
     * Builds the widgets from top to bottom: header, search box, then a split pane holding the
     * table and then the preview. It then restores saved geometry, wires up close handling and
     * opens the shell. The table is created before the preview, so it takes the first slot of the
     * split pane.
     */
    private void createShell(Shell parent) {
        String name = FindQueryDialog.class.getSimpleName();

        // NO_TRIM removes the native title bar and border, and RESIZE keeps the shell resizable.
        Shell shell = new Shell(parent, SWT.NO_TRIM | SWT.RESIZE);

        // Each controller callback is queued with asyncExec and skipped if the shell has been
        // disposed by the time it runs, so late results never reach disposed widgets.
        controller.setAsyncExecutor(r -> {
            Display.getDefault().asyncExec(() -> {
                if (!shell.isDisposed()) {
                    ((Runnable) r).run();
                }
            });
        });

        // The scaled 640 by 480 size is only a starting value; restoreSizeAndLocation below may
        // replace it.
        shell.setSize(SwtUtils.scaleWidth(640), SwtUtils.scaleHeight(480));
        shell.setLayout(new FillLayout(SWT.VERTICAL));
        shell.setMinimumSize(SwtUtils.scaleWidth(400), SwtUtils.scaleHeight(200));

        Composite pane = new Composite(shell, SWT.BORDER);
        pane.setLayout(GridLayoutBuilder.builder().numColumns(1).build());

        createHeader(pane);

        Text findText = createFindText(pane);

        SplitPane splitPane = new SplitPane(pane, SWT.VERTICAL);
        fillBoth(splitPane);

        createTablePane(findText, splitPane);
        createResultsPane(splitPane);

        // The monitor is captured before saved geometry is applied, so the check below can tell
        // whether the restored bounds moved the shell off it.
        Monitor monitor = SwtUtils.getClosestMonitor(shell);

        // Centering first gives a default position, and the two restore calls may then override
        // size, location and sash weights from saved values.
        SwtUtils.centerOnScreen(shell);
        SwtUtils.restoreSizeAndLocation(shell, name + "_SizeLoc_");
        SwtUtils.restoreSashWeights(shell, name + "_Sash_", splitPane);

        // If the restored bounds are not within the monitor captured earlier, the shell is
        // centered again.
        if (!SwtUtils.isWithinMonitor(shell, monitor)) {
            SwtUtils.centerOnScreen(shell);
        }

        bindCloseListener(shell, parent);

        // Gives the controller a CloseCallback that closes this dialog's shell.
        controller.addListener(new CloseShellCallback(this, shell));

        shell.open();
    }

    /**
     * The box is prefilled with the controller's last search text, with null turned into an empty
     * string. All of that text is selected so that typing replaces it, and every later change is
     * sent back to the controller.
     */
    private Text createFindText(Composite pane) {
        Text findText = WidgetFactory2.TEXT.create(pane);

        String text = Strings.nullToEmpty(controller.getSearchText());

        findText.setText(text);
        findText.setSelection(0, text.length());
        findText.forceFocus();
        findText.addModifyListener(e -> controller.updateSearchText(findText.getText()));
        fillHorizontal(findText);
        return findText;
    }

    private void createResultsPane(Composite splitPane) {
        CodeEditor resultPane = new CodeEditor(splitPane, 2048, CodeLanguage.JAVA_JSON, 1);
        // EditorListener receives the preview editor, and fillResults sets its first contents
        // right away.
        controller.addListener(new EditorListener(this, resultPane));
        fillResults(resultPane);
    }

    /**
     * Shows the controller's text form of the selected item, or an empty text when nothing is
     * selected. It is package-visible so listener classes can call it again.
     */
    void fillResults(CodeEditor resultPane) {

        Object selected = controller.getSelectedItem();

        if (selected != null) {
            resultPane.setText(controller.toText(selected));
        } else {
            resultPane.setText("");
        }
    }

    /**
     * Builds a three-column header: the bold title on the left, the match message on the right,
     * then a close button. The header shows a size-all cursor and the toolbar keeps the arrow
     * cursor, and each cursor is disposed together with the widget that uses it.
     */
    private void createHeader(Composite pane) {
        Composite header = new Composite(pane, SWT.NONE);
        header.setLayout(GridLayoutBuilder.builder().numColumns(3).equalWidth(false).build());
        Cursor pointer = new Cursor(header.getDisplay(), SWT.CURSOR_SIZEALL);
        header.setCursor(pointer);
        header.addDisposeListener(e -> pointer.dispose());
        fillHorizontal(header);

        Label resultsLabel = new Label(header, SWT.NONE);
        resultsLabel.setText(controller.getLabelText());
        resultsLabel.setLayoutData(GridDataBuilder.builder().grab(true, false).alignment(SWT.LEFT, SWT.CENTER).build());

        Label message = new Label(header, SWT.NONE);
        // Only the starting text; the label is handed to MatchCountListener at the end of this
        // method.
        message.setText("No matches found.");
        message.setLayoutData(GridDataBuilder.builder().grab(true, false).alignment(SWT.RIGHT, SWT.CENTER).build());

        ToolBar toolBar = WidgetFactory2.TOOLBAR.create(header);
        toolBar.setLayoutData(GridDataBuilder.builder().grab(false, false).alignment(SWT.RIGHT, SWT.CENTER).build());
        Cursor arrowCursor = new Cursor(header.getDisplay(), SWT.CURSOR_ARROW);
        toolBar.setCursor(arrowCursor);
        toolBar.addDisposeListener(e -> arrowCursor.dispose());
        ToolItem closeItem = new ToolItem(toolBar, SWT.PUSH);
        closeItem.setImage(ImageRegistry.getImage(IconName.ClosePanel));
        closeItem.addSelectionListener(new CloseDialogListener(this));

        resultsLabel.setFont(getBoldFont(resultsLabel.getFont()));

        // The header and its title label are each bound to the shell, so the label area gets the
        // same binding as the rest of the header.
        SwtUtils.bindToShell(header, pane.getShell());
        SwtUtils.bindToShell(resultsLabel, pane.getShell());

        controller.addListener(new MatchCountListener(this, message));
    }

    /**
     * Creates the bold variant of the given font on the first call only. Every later call returns
     * that cached font, even when it is passed a different base font.
     */
    private static Font getBoldFont(Font baseFont) {
        if (boldFont.isPresent()) {
            return (Font) boldFont.get();
        }
        FontDescriptor descriptor = FontDescriptor.createFrom(baseFont);
        descriptor = descriptor.setStyle(SWT.BOLD);
        boldFont = Optional.of(descriptor.createFont(Display.getDefault()));
        return (Font) boldFont.get();
    }

    private static void bindCloseListener(Shell shell, Shell parent) {
        ShellListener listener = new ParentShellListener(shell, parent);
        shell.addShellListener(listener);
    }

    private static void fillHorizontal(Control child) {
        child.setLayoutData(GridDataBuilder.builder().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
    }

    private static void fillBoth(Control child) {
        child.setLayoutData(GridDataBuilder.builder().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
    }

    /**
     * Builds a single-column table whose column takes the full width (weight 1, not resizable).
     * The table and the search box each get their own key listener, so the arrow keys and confirm
     * work while the user types. loadResults runs only after ResultsTableListener is registered,
     * so the first result set reaches the table.
     */
    private void createTablePane(Text findText, Composite splitPane) {
        Composite listPane = new Composite(splitPane, SWT.NONE);
        Table table = WidgetFactory2.TABLE_FACTORY.create(listPane);
        TableColumn columnId = new TableColumn(table, SWT.NONE);

        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(columnId, new ColumnWeightData(1, false));

        listPane.setLayout(layout);

        table.addSelectionListener(new TableSelectionListener(this, table));
        table.addMouseListener(new TableMouseListener(this, table));

        table.setToolTipText("");

        table.addKeyListener(createKeyListener(table));
        findText.addKeyListener(createKeyListener(table));

        controller.addListener(new ResultsTableListener(this, table));
        controller.loadResults();
    }

    /**
     * Keeps the controller's selection in step with the table. A selected row is pushed only if
     * its data is a different object, compared by reference. With no row selected, an empty table
     * clears the controller; otherwise row 0 is selected and pushed. Example: 5 rows with none
     * selected makes row 0 the controller's selection.
     */
    void syncSelection(Table table) {
        Object selected = getSelectedData(table);

        if (selected != null) {
            if (selected != controller.getSelectedItem()) {
                controller.setSelected(selected);
            }
        } else {
            if (table.getItemCount() == 0) {
                controller.setSelected(null);
            } else {
                table.setSelection(0);
                controller.setSelected(getSelectedData(table));
            }
        }
    }

    private static Object getSelectedData(Table table) {
        // Returns the data of a selected row, or null when no row is selected.
        return Arrays.stream(table.getSelection()).map(ti -> ti.getData()).findAny().orElse(null);
    }

    /**
     * Rewrites existing rows in place, appends rows for any extra results, then removes surplus
     * rows, so the table ends with exactly results.size() rows. Row text has carriage returns and
     * line feeds stripped, and each row's data is its result object. Example: 3 rows and 5 results
     * rewrite rows 0 to 2 and add rows 3 and 4; 3 rows and 1 result remove row 2 and then row 1.
     */
    void populateTable(List results, Table table) {

        int existingCount = table.getItemCount();

        int i = 0;

        while (i < results.size()) {
            TableItem item;
            if (i < existingCount) {
                item = table.getItem(i);
            } else {
                item = new TableItem(table, SWT.NONE);
            }
            Object result = results.get(i);
            item.setText(0, controller.toRowText(result).replaceAll("\r", "").replaceAll("\n", ""));
            item.setData(result);
            i++;

        }

        // Removing from the last index down to i keeps the lower indices valid during removal.
        int reversePointer = table.getItemCount() - 1;
        while (reversePointer >= i) {
            table.remove(reversePointer);
            reversePointer--;
        }

        // Every new result set starts at its first row. On an empty table, setSelection(0) selects
        // nothing and syncSelection then clears the controller.
        table.setSelection(0);
        syncSelection(table);
    }

    /**
     * Moves down one row and wraps from the last row to the first. With no selection the index is
     * -1, so row 0 is chosen.
     */
    private void selectNext(Table table) {
        int selected = table.getSelectionIndex();
        selected++;

        if (selected >= table.getItemCount()) {
            selected = 0;
        }

        table.setSelection(selected);
    }

    /**
     * Moves up one row and wraps from the first row to the last. Example: with 4 rows and row 0
     * selected, -1 wraps to row 3; with no selection, -2 also wraps to row 3.
     */
    private void selectPrevious(Table table) {
        int selected = table.getSelectionIndex();
        selected--;
        if (selected < 0) {
            selected = table.getItemCount() - 1;
        }

        table.setSelection(selected);
    }

    /**
     * Builds a fresh shortcut table on each call, so each caller gets its own listener. Up and
     * down move the selection with wrap-around and then sync the controller; the letterKeyMatcher
     * shortcut syncs first and then calls confirmSelection.
     */
    private KeyListener createKeyListener(Table table) {

        ShortcutTable shortcutTable = new ShortcutTable();

        shortcutTable.createForKeyCode(SWT.ARROW_UP).bindRunnable(() -> {
            selectPrevious(table);
            syncSelection(table);
        });

        shortcutTable.createForKeyCode(SWT.ARROW_DOWN).bindRunnable(() -> {
            selectNext(table);
            syncSelection(table);
        });

        shortcutTable.create(ShortcutBinder.letterKeyMatcher()).bindRunnable(() -> {
            syncSelection(table);
            controller.confirmSelection();
        });

        return ShortcutListeners.keyListener(shortcutTable);
    }
}
