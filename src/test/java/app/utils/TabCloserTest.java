/*
 * Checks TabCloser on a folder of four tabs, the second holding content that refuses every close.
 * A tab's left and right neighbours come in folder order. A folder with a refusing tab cannot
 * close as a whole. Closing the others keeps the chosen tab and any tab that refuses. The shell is
 * disposed in finally, so a failed assertion leaves no window open.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.gui.ClosableTab;

class TabCloserTest {

    /** A tab content with unsaved work that refuses to close. */
    static class UnsavedContent extends Composite implements ClosableTab {
        UnsavedContent(Composite parent) {
            super(parent, SWT.NONE);
        }

        @Override
        public boolean requestClose(boolean force) {
            // Refuses whatever the force flag says, so this tab is expected to survive
            // closeOthers.
            return false;
        }
    }

    @Test
    void closeOthersKeepsTheTabAndThoseThatRefuse() {
        Shell shell = new Shell(Display.getDefault());
        try {
            CTabFolder folder = new CTabFolder(shell, SWT.NONE);
            CTabItem first = new CTabItem(folder, SWT.NONE);
            CTabItem unsaved = new CTabItem(folder, SWT.NONE);
            unsaved.setControl(new UnsavedContent(folder));
            CTabItem middle = new CTabItem(folder, SWT.NONE);
            CTabItem last = new CTabItem(folder, SWT.NONE);

            assertEquals(List.of(first, unsaved), TabCloser.getLeftTabs(middle));
            assertEquals(List.of(last), TabCloser.getRightTabs(middle));
            // False because of the refusing tab; first has no control at all and counts as
            // closable.
            assertFalse(TabCloser.canCloseFolder(folder));
            assertTrue(TabCloser.canClose(first));

            TabCloser.closeOthers(middle);
            // first and last are gone, and the kept tabs stay in their created order.
            assertEquals(List.of(unsaved, middle), List.of(folder.getItems()));
        } finally {
            shell.dispose();
        }
    }
}
