package app.compare2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import t3.utils.state.TabContext;

/**
 * A results tab comes back from its saved state: the rows of the comparison in their order, which
 * it saves again as they were.
 */
class CompareResultsViewTest {

    @Test
    void savedResultsAreShownAndSavedAgain() {
        Map<String, String> saved = Map.of("title", "Nightly: orders \u2192 orders_copy", "status", "Compared.",
                "key0", "Differing", "value0", "2", "key1", "Identical", "value1", "5");
        Shell shell = new Shell(Display.getDefault());
        try {
            CompareResultsView view = (CompareResultsView) new SyncResultsTab(saved)
                    .create(new TabContext("parent", shell));

            Table table = view.viewer.getTable();
            assertEquals(2, table.getItemCount());
            assertEquals("Identical", table.getItem(1).getText(0));
            assertEquals("5", table.getItem(1).getText(1));
            assertEquals(saved, view.saveState().getParams());
        } finally {
            shell.dispose();
        }
    }
}
