/*
 * Drives the comparison settings dialog without blocking. Each test builds a ComparisonConfig for
 * shop.orders against shop.orders_copy over one connection, opens the dialog non-modally over a
 * new shell, sets widgets in code and calls okPressed directly. Changes are expected to reach the
 * config only once OK is accepted. Where OK is refused, a repeating timer records the title of the
 * prompt that appears and closes it. runUntil pumps the shared display until a condition holds or
 * five seconds pass, and each test's shell is disposed afterwards.
 */
package app.compare.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.comparison.FieldMatcher;
import app.comparison.FieldMatcherList;
import app.comparison.MatchType;
import app.utils.connman.Connection2;

/**
 * The configuration of one comparison of a data compare and sync task: documents are matched on
 * '_id' or on chosen fields, which the dialog hands to the comparison on OK.
 */
class ComparisonConfigDialogTest {

    private Shell shell;
    private ComparisonConfig config;
    private ComparisonConfigDialog dialog;

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
        UUID id = UUID.randomUUID();
        // Both sides use the same id, so they share one connection.
        config = new ComparisonConfig(new CollectionConfig(id, "shop", "orders", "{}", "{}"),
                new CollectionConfig(id, "shop", "orders_copy", "{}", "{}"), true, null, CompareMode.ALL_FIELDS, null, null);
        Connection2 connection = new Connection2();
        connection.setHostAndPort("127.0.0.1", "27017");
        dialog = new ComparisonConfigDialog(shell, config, connection, connection);
        // Without blocking, open() returns at once and the test thread can drive the widgets;
        // blocking would run the dialog's own event loop until it closed.
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Dispatches events until done holds, sleeping whenever the queue is empty. It never fails on
     * timeout; the assertions that follow it do.
     */
    private static void runUntil(BooleanSupplier done) {
        Display display = Display.getDefault();
        long deadline = System.currentTimeMillis() + 5_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (SWTException leftOver) {
                // The display is shared by all tests of the run: a step that an earlier test queued
                // for a tab it has disposed since fails here; it is none of this dialog's.
            }
        }
    }

    @Test
    void opensWithRoomForItsFilledSidesAndEveryChoice() {
        // The match fields table must be at least one header plus one row high.
        assertShowsARow(dialog.matchFieldsTable);
        // The second tab holds the choices of which fields to compare.
        dialog.tabs.setSelection(1);
        Rectangle except = dialog.compareExceptIgnoredButton.getBounds();
        // The bottom edge of the last choice must lie within its parent's height, so it is not
        // clipped.
        assertTrue(except.y + except.height <= dialog.compareExceptIgnoredButton.getParent().getSize().y, "last choice " + except);

        // setSelection sends no event in SWT, so the Selection event is sent by hand to run the
        // dialog's listener, which must give the ignored fields table room for a row.
        dialog.compareAllButton.setSelection(false);
        dialog.compareExceptIgnoredButton.setSelection(true);
        dialog.compareExceptIgnoredButton.notifyListeners(SWT.Selection, new Event());
        assertShowsARow(dialog.ignoredFieldsTable);
    }

    private static void assertShowsARow(Table table) {
        assertTrue(table.getSize().y >= table.getHeaderHeight() + table.getItemHeight(), "table " + table.getSize());
    }

    @Test
    void documentsAreMatchedOnTheChosenFieldsAfterOk() {
        dialog.matchOnIdButton.setSelection(false);
        ((FieldMatcherList) dialog.matchFieldsViewer.getInput()).addField(new FieldMatcher("sku", MatchType.N_A));

        // Closing may finish only after further events, so the test waits until the dialog has no
        // shell.
        dialog.okPressed();
        runUntil(() -> dialog.getShell() == null);

        assertEquals(Window.OK, dialog.getReturnCode());
        assertFalse(config.isMatchOnId());
        // Matching on '_id' is off and sku is the first effective match field.
        assertEquals("sku", config.getEffectiveMatchFields().getField(0).fieldName);
    }

    /** "Treat fields with null values as missing" reaches the comparison on OK only, so Cancel leaves it (it was set at once). */
    @Test
    void treatingNullsAsMissingIsHandedOverOnOk() {
        boolean before = config.isTreatNullAsMissing();
        // find returns null if no button has exactly this text, and the next line would then
        // throw.
        Button treatNull = find(dialog.getShell(), "Treat fields with null values as missing fields");
        treatNull.setSelection(!before);
        // The listener runs here, but the config must stay as it was until OK.
        treatNull.notifyListeners(SWT.Selection, new Event());
        assertEquals(before, config.isTreatNullAsMissing(), "before OK");

        dialog.okPressed();
        runUntil(() -> dialog.getShell() == null);

        assertEquals(!before, config.isTreatNullAsMissing());
    }

    /**
     * Depth-first search for a Button whose text equals the given text exactly; controls that are
     * not Composites have no children to search.
     */
    private static Button find(Control control, String text) {
        if (control instanceof Button && text.equals(((Button) control).getText())) {
            return (Button) control;
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            Button found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void matchingOnChosenFieldsNeedsOneField() {
        Display display = Display.getDefault();
        List<String> prompts = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        // Shells open before this test are ignored. Every 100 ms any newer open shell, the prompt
        // raised by a refused OK, has its title recorded and is closed, so no user is needed. The
        // runnable then schedules itself again.
        Runnable closePrompts = new Runnable() {
            public void run() {
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed()) {
                        prompts.add(prompt.getText());
                        prompt.close();
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closePrompts);
        dialog.matchOnIdButton.setSelection(false);

        dialog.okPressed();
        runUntil(() -> !prompts.isEmpty());
        // A negative delay cancels the pending run of closePrompts.
        display.timerExec(-1, closePrompts);

        // Exactly one prompt: matching on chosen fields with none listed is refused. The dialog
        // stays open and the config still matches on '_id'.
        assertEquals(List.of("Match Fields"), prompts);
        assertNotNull(dialog.getShell());
        assertTrue(config.isMatchOnId());
    }

    /** OK refused for an empty comparison fields list leaves the comparison matched as before, so Cancel keeps it. */
    @Test
    void anOkRefusedForEmptyComparisonFieldsLeavesTheMatching() {
        Display display = Display.getDefault();
        List<String> prompts = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable closePrompts = new Runnable() {
            public void run() {
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed()) {
                        prompts.add(prompt.getText());
                        prompt.close();
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closePrompts);
        // The match fields are valid here (sku). The refusal must come from comparing only
        // specified fields while none are listed.
        dialog.matchOnIdButton.setSelection(false);
        ((FieldMatcherList) dialog.matchFieldsViewer.getInput()).addField(new FieldMatcher("sku", MatchType.N_A));
        dialog.compareAllButton.setSelection(false);
        dialog.compareSpecifiedButton.setSelection(true);

        dialog.okPressed();
        runUntil(() -> !prompts.isEmpty());
        display.timerExec(-1, closePrompts);

        assertEquals(List.of("Comparison Fields"), prompts);
        assertTrue(config.isMatchOnId());
    }
}
