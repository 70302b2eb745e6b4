/*
 * Opens a SyncDialog without blocking on a throwaway shell, then reads its labels to check the
 * title and the legend rows. The two categories are passed target-only first, yet the rows must
 * come differing first, with each row's caption and background colour matching its category. The
 * helper collects captioned labels from the dialog's whole widget tree in depth-first order.
 */
package app.compare2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.document.DocumentColours;

/**
 * The compare view's legend: one coloured row per chosen category, in the legend's own order.
 */
class SyncDialogTest {

    @Test
    void showsTheChosenCategoriesInLegendOrder() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            SyncDialog dialog = new SyncDialog(shell, "Legend", DiffCategory.TARGET_ONLY, DiffCategory.DIFFERING);
            // Without this, open would run its own event loop and not return until the dialog
            // closed.
            dialog.setBlockOnOpen(false);
            dialog.open();
            List<Label> rows = new ArrayList<>();
            collect(dialog.getShell(), rows);
            assertEquals("Legend", dialog.getShell().getText());
            assertEquals(2, rows.size());
            assertEquals("Differing document/field pair", rows.get(0).getText());
            assertEquals(DocumentColours.differingColour, rows.get(0).getBackground());
            assertEquals("Document/field with no source match", rows.get(1).getText());
            // Each row's background must equal the shared colour from DocumentColours for that
            // category, not just any colour.
            assertEquals(DocumentColours.targetOnlyColour, rows.get(1).getBackground());
            dialog.close();
        } finally {
            shell.dispose();
        }
    }

    /**
     * Labels with empty text are skipped, so only captioned legend rows are counted; other
     * composites are searched recursively.
     */
    private static void collect(Composite parent, List<Label> rows) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Label && !((Label) child).getText().isEmpty()) {
                rows.add((Label) child);
            } else if (child instanceof Composite) {
                collect((Composite) child, rows);
            }
        }
    }
}
