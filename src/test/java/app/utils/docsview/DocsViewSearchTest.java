/*
 * Drives a DocsView built on a plain shell through real SWT widgets, covering the search popup, a
 * pick in the JSON view, the JSON format items and the tree options. Each test first creates the
 * main application window. It then builds a DocsView, sets its results to a ResultsView
 * initialised with a layout and JSON format, and fills it from a DocumentQuery page through
 * applyResult. After that it acts on widgets that find digs out of the control tree, and calls
 * settle between steps so queued UI work has run before anything is asserted. The popup is taken
 * to be whichever shell exists after openSearch that did not exist before it, and each test
 * disposes its shell in finally.
 */
package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.DocumentQuery;
import t3.utils.state.TabContext;
import t3.utils.export.ExportFormat;
import t3.utils.format.DocumentFormatter;
import t3.utils.preferences.AppPreferences;
import t3.utils.stream.CommandBuilder;
import t3.utils.views.ViewLayout;

/**
 * Searching inside results: the search item's popup lists the documents of the page that hold the
 * text, previews the selected one as JSON, and the one picked is selected in the results. The JSON
 * pane shows the result in the format checked in its menu; the tree pane's options flatten,
 * collapse and relabel its fields.
 */
class DocsViewSearchTest {

    /**
     * Display.getDefault() gives the display of the current thread, creating it if needed; every
     * widget here is made on it and its event loop is what settle pumps.
     */
    private final Display display = Display.getDefault();

    /**
     * Walks the tree depth first and in pre-order, adding each control of the given type to found
     * and recursing into every Composite. Index 0 is therefore the first match in tree order,
     * which the get(0) and get(1) calls below depend on. It fills and returns the very list it was
     * given.
     */
    private static <T> List<T> find(Composite parent, Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                find((Composite) child, type, found);
            }
        }
        return found;
    }

    /**
     * readAndDispatch returns false once no event is waiting, so this stops as soon as the queue
     * is empty; it does not wait for work posted later, such as timers.
     */
    private void settle() {
        while (display.readAndDispatch()) {
            // runs the popup's queued updates
        }
    }

    @Test
    void thePickedMatchIsSelectedInTheResults() {
        // the main window is alive, as in the program (a view saves its state on dispose then)
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            DocsView view = new DocsView(shell, SWT.NONE, null, null);
            // The results field is assigned directly and initialised with the tree layout and the
            // mongo-shell format, so applyResult has a results view to fill.
            view.results = new ResultsView(view, DocsViewType.DEFAULT, view, new DocumentFormatter());
            view.results.initWithFormat(true, false, false, ViewLayout.TREE_VIEW, ExportFormat.JSON_MONGO_SHELL);
            // Three documents, of which two ("Bob" and "Bobby") hold "bob" in any letter case and
            // one ("Ann") does not.
            DocumentQuery page = new DocumentQuery();
            page.add(CommandBuilder.fromDocument(new Document("_id", 1).append("name", "Ann")));
            page.add(CommandBuilder.fromDocument(new Document("_id", 2).append("name", "Bob")));
            page.add(CommandBuilder.fromDocument(new Document("_id", 3).append("name", "Bobby")));
            view.applyResult(page, false);

            // Snapshot of the shells before the search opens; if more than one new shell appears,
            // the loop below keeps the last one found.
            List<Shell> before = List.of(display.getShells());
            view.openSearch();
            Shell popup = null;
            for (Shell candidate : display.getShells()) {
                if (!before.contains(candidate)) {
                    popup = candidate;
                }
            }
            settle();
            // With nothing typed yet, the table lists every document of the page, so 3 rows are
            // expected.
            Text findText = find(popup, Text.class, new ArrayList<>()).get(0);
            Table table = find(popup, Table.class, new ArrayList<>()).get(0);
            // The second label in walk order is the one the test follows: hidden while there are
            // matches, shown when there are none.
            Label message = find(popup, Label.class, new ArrayList<>()).get(1);
            assertEquals(3, table.getItemCount());

            // Lowercase "bob" keeps 2 of the 3 rows, "Bob" and "Bobby", so matching ignores case.
            // The first row shows its whole document on one line, and the preview shows that same
            // document as JSON.
            findText.setText("bob");
            settle();
            assertEquals(2, table.getItemCount());
            assertTrue(table.getItem(0).getText().contains("\"Bob\""), table.getItem(0).getText());
            assertFalse(table.getItem(0).getText().contains("\n"));
            assertFalse(message.getVisible());
            StyledText preview = find(popup, StyledText.class, new ArrayList<>()).get(0);
            assertTrue(preview.getText().contains("\"Bob\""), preview.getText());

            // No document holds "nobody", so the table empties and the message label becomes
            // visible.
            findText.setText("nobody");
            settle();
            assertEquals(0, table.getItemCount());
            assertTrue(message.getVisible());

            // "Bobby" leaves a single row; a DefaultSelection on the table picks it, which closes
            // the popup and selects entry 2, the third document, in the results.
            findText.setText("Bobby");
            settle();
            table.notifyListeners(SWT.DefaultSelection, null);
            settle();
            assertTrue(popup.isDisposed());
            assertEquals(view.results.getDocument().getEntry(2), view.results.getSelectedDocument());
        } finally {
            shell.dispose();
        }
    }

    /**
     * In the JSON view the picked match is selected too: the caret goes to its document (it stayed in
     * the first), which is scrolled into sight (it stayed below the shown lines).
     */
    @Test
    void thePickedMatchIsSelectedInTheJsonView() {
        // The window is kept in a variable so the finally block can dispose its shell as well.
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            DocsView view = new DocsView(shell, SWT.NONE, null, null);
            view.results = new ResultsView(view, DocsViewType.DEFAULT, view, new DocumentFormatter());
            view.results.initWithFormat(true, false, false, ViewLayout.JSON_VIEW, ExportFormat.JSON_MONGO_SHELL);
            DocumentQuery page = new DocumentQuery();
            // Documents 1 to 39 are named "Ann", and "Bob" comes last as _id 40, which is entry
            // index 39.
            for (int id = 1; id < 40; id++) {
                page.add(CommandBuilder.fromDocument(new Document("_id", id).append("name", "Ann")));
            }
            page.add(CommandBuilder.fromDocument(new Document("_id", 40).append("name", "Bob")));
            // At 400 by 200 pixels the forty documents cannot all show, so Bob's document starts
            // below the visible lines before it is picked.
            view.results.setSize(400, 200);
            view.applyResult(page, false);

            List<Shell> before = List.of(display.getShells());
            view.openSearch();
            // Unlike the first test, this takes the first new shell and fails at once if none
            // appeared.
            Shell popup = Arrays.stream(display.getShells()).filter(candidate -> !before.contains(candidate)).findFirst().orElseThrow();
            settle();
            // Only one document holds "Bob", so the table has one row for DefaultSelection to
            // pick.
            find(popup, Text.class, new ArrayList<>()).get(0).setText("Bob");
            settle();
            find(popup, Table.class, new ArrayList<>()).get(0).notifyListeners(SWT.DefaultSelection, null);
            settle();
            assertEquals(view.results.getDocument().getEntry(39), view.results.getSelectedDocument());
            StyledText text = view.results.getJsonView().getEditor().getTextWidget();
            // top is the caret's y in client coordinates. bottom is the y of the last '}' in the
            // text, which closes Bob's document, plus one line height. Both must fall inside the
            // client area for the assertion to pass.
            int top = text.getLocationAtOffset(text.getCaretOffset()).y;
            int bottom = text.getLocationAtOffset(text.getText().lastIndexOf('}')).y + text.getLineHeight();
            assertTrue(top >= 0 && bottom <= text.getClientArea().height, "the document is on screen from " + top + " to " + bottom);
        } finally {
            shell.dispose();
            window.getShell().dispose();
        }
    }

    /** Checks the format's item as a click does. */
    private static String check(MenuItem item, DocsView view) {
        // setSelection fires no event on its own, so the Selection event is sent by hand to run
        // the item's listener; the editor text read afterwards is the pane as re-rendered.
        item.setSelection(true);
        item.notifyListeners(SWT.Selection, null);
        return view.results.getJsonView().getEditor().getText();
    }

    @Test
    void theCheckedJsonFormatRendersTheJsonPaneAndIsKept() {
        new AppWindowFactory().createWindow(new TabContext("display", display));
        // Checking a format item changes the stored default format, so the old value is saved here
        // and written back in finally.
        ExportFormat saved = AppPreferences.getInstance().defaultFormat();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            DocsView view = new DocsView(shell, SWT.NONE, null, null);
            view.results = new ResultsView(view, DocsViewType.DEFAULT, view, new DocumentFormatter());
            view.results.initWithFormat(true, false, false, ViewLayout.JSON_VIEW, ExportFormat.JSON_MONGO_SHELL);
            // The paging toolbar is built here, before the pureJsonButton, mongoShellButton and
            // simpleJsonButton fields are used below.
            view.createPagingToolbar();
            DocumentQuery page = new DocumentQuery();
            // A long value tells the formats apart: pure JSON writes 5L as {"$numberLong": ...},
            // while simple JSON writes the bare number 5.
            page.add(CommandBuilder.fromDocument(new Document("_id", 1).append("n", 5L)));
            view.applyResult(page, false);

            String pure = check(view.pureJsonButton, view);
            assertTrue(pure.contains("$numberLong"), pure);
            // Checking one format item leaves the other two unchecked, as radio items behave.
            assertFalse(view.mongoShellButton.getSelection() || view.simpleJsonButton.getSelection());

            String simple = check(view.simpleJsonButton, view);
            assertTrue(simple.contains("\"n\": 5") && !simple.contains("$numberLong"), simple);
            assertFalse(view.pureJsonButton.getSelection());
            // Picking simple JSON stores JSON_SIMPLE_MULTILINE as the default format.
            assertEquals(ExportFormat.JSON_SIMPLE_MULTILINE, AppPreferences.getInstance().defaultFormat());
        } finally {
            shell.dispose();
            AppPreferences.getInstance().setJsonFormat(saved);
            AppPreferences.getInstance().save();
        }
    }

    @Test
    void theTreeOptionsFlattenCollapseAndLabelWithPaths() {
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            DocsView view = new DocsView(shell, SWT.NONE, null, null);
            view.results = new ResultsView(view, DocsViewType.DEFAULT, view, new DocumentFormatter());
            view.results.initWithFormat(true, false, false, ViewLayout.TREE_VIEW, ExportFormat.JSON_MONGO_SHELL);
            view.createPagingToolbar();
            DocumentQuery page = new DocumentQuery();
            // One document with a nested address of two fields, city and zip.
            page.add(CommandBuilder.fromDocument(new Document("_id", 1).append("address", new Document("city", "Oslo").append("zip", "0150"))));
            view.applyResult(page, false);
            TreeView tree = view.results.getTreeView();
            ITreeContentProvider content = (ITreeContentProvider) tree.getViewer().getContentProvider();
            Object document = view.results.getDocument().getEntry(0);
            // nested is the count of the document's top-level children in the normal tree, here
            // _id and address.
            int nested = content.getChildren(document).length;

            // The flat view has one child more: with the two fields of address in its place, 2
            // children become 3.
            view.showFlatView(false);
            Object[] flat = content.getChildren(document);
            assertEquals(nested + 1, flat.length);

            view.setLabelMode(LabelMode.FIELD_PATH);
            tree.getViewer().expandAll();
            ColumnLabelProvider labels = (ColumnLabelProvider) tree.getViewer().getLabelProvider(0);
            // In field-path mode the second flat child is labelled with its full dotted path.
            assertEquals("address.city", labels.getText(flat[1]));

            // After collapseAll the viewer reports no expanded elements.
            view.collapseAll(false);
            assertEquals(0, tree.getViewer().getExpandedElements().length);

            // Going back to the tree view brings back the nested child count.
            view.showTreeView();
            assertEquals(nested, content.getChildren(document).length);
        } finally {
            shell.dispose();
        }
    }
}
